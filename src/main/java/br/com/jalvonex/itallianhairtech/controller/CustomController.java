/*
 * Coordinates the app's data loading. Most catalog lookups (brands, products, search, courses and
 * venues) are handed to async tasks that report through the nested listener interfaces. News,
 * media videos, the database version check and the full application data download call the remote
 * service directly through Retrofit callbacks. Media videos load in two stages: a tag lookup
 * through DataListController, then one video request per returned entry, sent one after another.
 * Application data is downloaded and then passed to a storage task before its listener hears the
 * result, while version numbers kept in shared preferences under the two keys decide
 * hasApplicationData and checkDatabaseVersion.
 */
package br.com.jalvonex.itallianhairtech.controller;

import android.content.Context;

import br.com.jalvonex.itallianhairtech.exception.NoInternetConnectionException;
import br.com.jalvonex.itallianhairtech.database.DatabaseHelper;
import br.com.jalvonex.itallianhairtech.model.ApplicationData;
import br.com.jalvonex.itallianhairtech.model.Brand;
import br.com.jalvonex.itallianhairtech.model.Course;
import br.com.jalvonex.itallianhairtech.model.DataList;
import br.com.jalvonex.itallianhairtech.model.Media;
import br.com.jalvonex.itallianhairtech.model.News;
import br.com.jalvonex.itallianhairtech.model.Product;
import br.com.jalvonex.itallianhairtech.model.Venue;
import br.com.jalvonex.itallianhairtech.model.Video;
import br.com.jalvonex.itallianhairtech.network.CustomResources;
import br.com.jalvonex.itallianhairtech.network.ServiceFactory;
import br.com.jalvonex.itallianhairtech.storage.SharedPreferencesUtils;
import br.com.jalvonex.itallianhairtech.task.LoadBrandAsyncTask;
import br.com.jalvonex.itallianhairtech.task.LoadBrandProductsAsyncTask;
import br.com.jalvonex.itallianhairtech.task.LoadBrandsAsyncTask;
import br.com.jalvonex.itallianhairtech.task.LoadCategoryProductsAsyncTask;
import br.com.jalvonex.itallianhairtech.task.LoadCoursesAsyncTask;
import br.com.jalvonex.itallianhairtech.task.LoadRelatedProductsAsyncTask;
import br.com.jalvonex.itallianhairtech.task.LoadVenuesAsyncTask;
import br.com.jalvonex.itallianhairtech.task.PerformSearchAsyncTask;
import br.com.jalvonex.itallianhairtech.task.StoreApplicationDataAsyncTask;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustomController {

	/**
	 * Preference key for the locally stored database version; checkDatabaseVersion reads it
	 * synchronously and compares it with DatabaseHelper.DATABASE_VERSION.
	 */
	public static final String SHARED_PREFERENCES_KEY_DATABASE_VERSION = "br.com.jalvonex.itallianhairtech.controller.CustomController.SHARED_PREFERENCES_KEY_DATABASE_VERSION";
	/**
	 * Preference key for the stored data version; hasApplicationData treats a positive value as
	 * data being present, and checkDatabaseVersion compares it against the server's version.
	 */
	public static final String SHARED_PREFERENCES_KEY_DATA_VERSION = "br.com.jalvonex.itallianhairtech.controller.CustomController.SHARED_PREFERENCES_KEY_DATA_VERSION";

	/**
	 * Shared instance, created lazily by getInstance; the class keeps no other state, so every
	 * caller gets the same stateless object.
	 */
	private static CustomController mInstance;

	private CustomController() {}

	public static CustomController getInstance() {
		if (mInstance == null) {
			mInstance = new CustomController();
		}
		return mInstance;
	}

	/**
	 * Load brands, optionally those related to a given brand
	 * @param context Environment context
	 * @param brand Brand, or null for all brands
	 * @param listener Listener
	 */
	public void loadBrands(Context context, Brand brand, OnLoadBrandsListener listener) {
		// A null brand selects the task constructor without a brand, which loads all brands
		// instead of those related to one brand.
		if(brand == null) {
			new LoadBrandsAsyncTask(context, listener).execute();
		} else {
			new LoadBrandsAsyncTask(context, brand, listener).execute();
		}
	}

	/**
	 * Load brand by its ID
	 * @param context Environment context
	 * @param brandId Brand ID
	 * @param listener Listener
	 */
	public void loadBrand(Context context, long brandId, OnLoadBrandListener listener) {
		new LoadBrandAsyncTask(context, brandId, listener).execute();
	}

	/**
	 * Load brand products
	 * @param context Environment context
	 * @param brand Brand
	 * @param listener Listener
	 */
	public void loadBrandProducts(Context context, Brand brand, OnLoadBrandProductsListener listener) {
		new LoadBrandProductsAsyncTask(context, brand, listener).execute();
	}

	/**
	 * Load category products
	 * @param context Environment context
	 * @param category General info about the category and its products
	 * @param listener Listener
	 */
	public void loadCategoryProducts(Context context, Media category, OnLoadCategoryProductsListener listener) {
		new LoadCategoryProductsAsyncTask(context, category, listener).execute();
	}

	/**
	 * Load related products concerning a given product
	 * @param context Environment context
	 * @param product Product
	 * @param listener Listener
	 */
	public void loadRelatedProducts(Context context, Product product, OnLoadRelatedProductsListener listener) {
		new LoadRelatedProductsAsyncTask(context, product, listener).execute();
	}

	/**
	 * Load general media videos
	 * @param context Environment context
	 * @param tags Tags
	 * @param listener Listener
	 */
	public void loadMediaVideos(Context context, String tags, OnLoadMediaVideosListener listener) {
		// Connectivity is checked before any request; without a connection no request is made and
		// the listener, if present, gets a NoInternetConnectionException with a null list.
		if(ServiceFactory.hasInternetConnection(context)) {
			DataListController.getInstance().loadDataList(context, tags, new DataListController.OnLoadDataListListener() {
				@Override
				public void onLoadDataList(ArrayList<DataList> dataList, boolean successful, Exception exception) {
					// A null listener means the result is silently dropped; this check also
					// guarantees that loadMediaVideosInfo, which calls its listener without
					// checks, only ever receives a non-null one.
					if(listener != null) {
						if(successful && dataList != null) {
							// Starts the request chain at index 0 with an empty list that each
							// successful response appends to.
							loadMediaVideosInfo(dataList, 0, new ArrayList<Video>(), listener);
						} else {
							listener.onLoadMediaVideos(null, successful, exception);
						}
					}
				}
			});
		} else {
			if(listener != null) {
				listener.onLoadMediaVideos(null, false, new NoInternetConnectionException());
			}
		}
	}

	/**
	 * Fetches the video data for the entry at index by its name, builds a Video from the response
	 * body and that entry, appends it, and recurses with index+1 from inside the callback, so
	 * requests run strictly one at a time and the videos keep dataList's order. The first failure
	 * stops the chain, and the listener gets the videos gathered so far with successful false; for
	 * example, with 3 entries and a failure on the second, it receives a list of 1.
	 */
	private void loadMediaVideosInfo(final ArrayList<DataList> dataList, final int index, final ArrayList<Video> videos, final OnLoadMediaVideosListener listener) {
		if(index < dataList.size()) {
			ServiceFactory.createService(CustomResources.class).loadVideoData(dataList.get(index).getName())
					.enqueue(new Callback<JsonObject>() {
				@Override
				public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
					try {
						if (response.isSuccessful()) {
							Video item = new Video(response.body(), dataList.get(index));
							videos.add(item);
							loadMediaVideosInfo(dataList, index+1, videos, listener);
						} else {
							// A non-2xx response ends the chain here, and no later entries are
							// requested.
							listener.onLoadMediaVideos(videos, false, new RuntimeException("Response was not successful"));
						}
					} catch (Exception exception) {
						// Errors thrown while building the Video or reading the body are recorded
						// and end the chain the same way as a failed response.
						FirebaseCrashlytics.getInstance().recordException(exception);
						listener.onLoadMediaVideos(videos, false, exception);
					}
				}

				@Override
				public void onFailure(Call<JsonObject> call, Throwable t) {
					// A transport failure is recorded and then wrapped in an Exception for the
					// listener, again with the partial list.
					FirebaseCrashlytics.getInstance().recordException(t);
					listener.onLoadMediaVideos(videos, false, new Exception(t));
				}
			});
		} else {
			// Success is reported only after every entry was fetched. For example, with 3 entries
			// this runs when index reaches 3.
			listener.onLoadMediaVideos(videos, true, null);
		}
	}

	/**
	 * Perform a search in the application
	 * @param context Environment context
	 * @param query Search query
	 * @param listener Listener
	 */
	public void performSearch(Context context, String query, OnPerformSearchListener listener) {
		new PerformSearchAsyncTask(context, query, listener).execute();
	}

	/**
	 * Load courses
	 * @param context Environment context
	 * @param listener Listener
	 */
	public void loadCourses(Context context, OnLoadCoursesListener listener) {
		new LoadCoursesAsyncTask(context, listener).execute();
	}

	/**
	 * Load venues
	 * @param context Environment context
	 * @param listener Listener
	 */
	public void loadVenues(Context context, OnLoadVenuesListener listener) {
		new LoadVenuesAsyncTask(context, listener).execute();
	}

	/**
	 * Load news
	 * @param context Environment context
	 * @param pageSize Number of items to load
	 * @param startIndex Start index
	 * @param listener Listener
	 */
	public void loadNews(Context context, int pageSize, int startIndex, OnLoadNewsListener listener) {
		// pageSize and startIndex go to the service unchanged. Without a connection the listener
		// is called directly; unlike loadMediaVideos, there is no null check on the listener here.
		if(ServiceFactory.hasInternetConnection(context)) {
			ServiceFactory.createService(CustomResources.class).loadNews(pageSize, startIndex)
					.enqueue(new Callback<JsonObject>() {
				@Override
				public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
					try {
						// Date fields in the news items are parsed with this pattern.
						Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
						// A body with result 1 holds a response object carrying total and items; a
						// missing field or a null body throws and lands in the catch below.
						if (response.isSuccessful() && response.body().get("result").getAsInt() == 1) {
							JsonObject object = response.body().get("response").getAsJsonObject();
							int total = object.get("total").getAsInt();
							// Arrays.asList returns a fixed-size list backed by the parsed array,
							// so receivers cannot add or remove items.
							List<News> news = Arrays.asList(gson.fromJson(object.get("items").getAsJsonArray(), News[].class));
							listener.onLoadNews(news, true, total, null);
						} else if (response.isSuccessful() && response.body().get("result").getAsInt() == 0) {
							String message = response.body().get("message").getAsString();
							listener.onLoadNews(null, false, -1, new RuntimeException(message));
						} else {
							// Every failure path reports total as -1 and a null list.
							listener.onLoadNews(null, false, -1, new RuntimeException("Response was not successful"));
						}
					} catch (Exception exception) {
						FirebaseCrashlytics.getInstance().recordException(exception);
						listener.onLoadNews(null, false, -1, exception);
					}
				}

				@Override
				public void onFailure(Call<JsonObject> call, Throwable t) {
					// Transport failures are passed on wrapped, without a Crashlytics record.
					listener.onLoadNews(null, false, -1, new Exception(t));
				}
			});
		} else {
			listener.onLoadNews(null, false, -1, new NoInternetConnectionException());
		}
	}

	/**
	 * Check whether application has data stored
	 * @param context Context
	 * @param listener Listener
	 */
	public void hasApplicationData(Context context, OnCheckDatabaseListener listener) {
		// Stored data counts as present only for a non-null, positive data version; a read of 0 or
		// null gives false.
		SharedPreferencesUtils.getInt(context, SHARED_PREFERENCES_KEY_DATA_VERSION, new SharedPreferencesUtils.OnReadOperationListener<Integer>() {
			@Override
			public void onReadOperation(Integer data) {
				listener.onCheckDatabase(data != null && data > 0);
			}
		});
	}

	/**
	 * Make a check up regarding the database version
	 * @param context Environment context
	 * @param listener Listener
	 */
	public void checkDatabaseVersion(Context context, OnCheckDatabaseVersionListener listener) {
		// Both local versions are read before the request, so the callback compares against the
		// values as they were at call time.
		final int currentDatabaseVersion = SharedPreferencesUtils.getInt(context, SHARED_PREFERENCES_KEY_DATABASE_VERSION);
		final int currentDataVersion = SharedPreferencesUtils.getInt(context, SHARED_PREFERENCES_KEY_DATA_VERSION);
		// No connectivity check is made here; a request that cannot be sent ends in onFailure,
		// which reports that an update is needed.
		ServiceFactory.createService(CustomResources.class).loadDatabaseVersion()
				.enqueue(new Callback<JsonObject>() {
			@Override
			public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
				try {
					// The version must arrive as a JSON primitive under response; an object or
					// array there is treated like a failed response.
					if (response.isSuccessful() && response.body().get("result").getAsInt() == 1 && response.body().get("response").isJsonPrimitive()) {
						int version = response.body().get("response").getAsInt();
						// A local database version above DATABASE_VERSION always forces an update,
						// whatever the server version is. At or below it the stored data version
						// decides. For example, a stored 5 against a server 5 means no update, and
						// against a server 6 it means update.
						if(currentDatabaseVersion > DatabaseHelper.DATABASE_VERSION) {
							listener.onCheckDatabaseVersion(true, version);
						} else {
							listener.onCheckDatabaseVersion(currentDataVersion < version, version);
						}
					} else {
						// Every unexpected response, parse error and transport failure reports
						// shouldUpdate true with version 0, so callers see 0 whenever the server
						// version is unknown.
						listener.onCheckDatabaseVersion(true, 0);
					}
				} catch (Exception exception) {
					FirebaseCrashlytics.getInstance().recordException(exception);
					listener.onCheckDatabaseVersion(true, 0);
				}
			}

			@Override
			public void onFailure(Call<JsonObject> call, Throwable t) {
				listener.onCheckDatabaseVersion(true, 0);
			}
		});
	}

	/**
	 * Load application data
	 * @param context Environment context
	 * @param version Database version
	 * @param listener Listener
	 */
	public void loadApplicationData(final Context context, final int version, final OnLoadApplicationDataListener listener) {
		// The download only starts with a connection; otherwise the listener gets a
		// NoInternetConnectionException right away.
		if(ServiceFactory.hasInternetConnection(context)) {
			ServiceFactory.createService(CustomResources.class).loadApplicationData()
					.enqueue(new Callback<JsonObject>() {
				@Override
				public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
					try {
						Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
						// The payload must be a JSON object; it is parsed whole into
						// ApplicationData with the same date pattern as news.
						if (response.isSuccessful() && response.body().get("result").getAsInt() == 1 && response.body().get("response").isJsonObject()) {
							ApplicationData data = gson.fromJson(response.body().get("response"), ApplicationData.class);
							// The listener is told nothing until the storage task finishes, and
							// the reported success is the storage result, not the download result;
							// the version given by the caller is handed to the store step along
							// with the data.
							storeApplicationData(context, version, data, new OnStoreApplicationDataListener() {
								@Override
								public void onStoreApplicationData(boolean successful, Exception exception) {
									listener.onLoadApplicationData(successful, exception);
								}
							});
						} else if (response.isSuccessful() && response.body().get("result").getAsInt() == 0) {
							String message = response.body().get("message").getAsString();
							listener.onLoadApplicationData(false, new RuntimeException(message));
						} else {
							listener.onLoadApplicationData(false, new RuntimeException("Response was not successful"));
						}
					} catch (Exception exception) {
						FirebaseCrashlytics.getInstance().recordException(exception);
						listener.onLoadApplicationData(false, exception);
					}
				}

				@Override
				public void onFailure(Call<JsonObject> call, Throwable t) {
					listener.onLoadApplicationData(false, new Exception(t));
				}
			});
		} else {
			listener.onLoadApplicationData(false, new NoInternetConnectionException());
		}
	}

	/**
	 * Runs the storage on an async task; its listener receives the outcome.
	 */
	private void storeApplicationData(Context context, int version, ApplicationData data, OnStoreApplicationDataListener listener) {
		new StoreApplicationDataAsyncTask(context, version, data, listener).execute();
	}

	// region INTERFACES

	public interface OnLoadBrandsListener {
		void onLoadBrands(ArrayList<Brand> brands, boolean successful, Exception exception);
	}

	public interface OnLoadBrandListener {
		void onLoadBrand(Brand brand, boolean successful, Exception exception);
	}

	public interface OnLoadBrandProductsListener {
		void onLoadBrandProducts(ArrayList<Product> products, boolean successful, Exception exception);
	}

	public interface OnLoadCategoryProductsListener {
		void onLoadCategoryProducts(ArrayList<Product> products, boolean successful, Exception exception);
	}

	public interface OnLoadRelatedProductsListener {
		void onLoadRelatedProducts(ArrayList<Product> products, boolean successful, Exception exception);
	}

	public interface OnLoadMediaVideosListener {
		void onLoadMediaVideos(ArrayList<Video> videos, boolean successful, Exception exception);
	}

	public interface OnLoadVenuesListener {
		void onLoadVenues(ArrayList<Venue> venues, boolean successful, Exception exception);
	}

	public interface OnLoadCoursesListener {
		void onLoadCourses(ArrayList<Course> courses, boolean successful, Exception exception);
	}

	public interface OnLoadNewsListener {
		/**
		 * On failure, news is null and total is -1.
		 */
		void onLoadNews(List<News> news, boolean successful, int total, Exception exception);
	}

	public interface OnChangePasswordListener {
		void onChangePassword(boolean successful, Exception exception);
	}

	public interface OnPerformSearchListener {
		void onPerformSearch(ArrayList<Product> products, boolean successful, Exception exception);
	}

	public interface OnLoadApplicationDataListener {
		void onLoadApplicationData(boolean successful, Exception exception);
	}

	public interface OnStoreApplicationDataListener {
		void onStoreApplicationData(boolean successful, Exception exception);
	}

	public interface OnCheckDatabaseListener {
		void onCheckDatabase(boolean existsData);
	}

	public interface OnCheckDatabaseVersionListener {
		/**
		 * version is 0 whenever the server's version could not be read.
		 */
		void onCheckDatabaseVersion(boolean shouldUpdate, int version);
	}

	// endregion INTERFACES
}

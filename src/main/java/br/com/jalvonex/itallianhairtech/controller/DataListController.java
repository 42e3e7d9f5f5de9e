/*
 * Fetches data list entries from the remote service, either by a numeric object id or by a tag,
 * and turns each reply into an ArrayList of DataList for an OnLoadDataListListener. Both overloads
 * first check connectivity and then share the same response handling: a JSON array maps to a list,
 * a single JSON object to a one-element list, and result 0 to a failure carrying the server
 * message. Parse errors are recorded to Crashlytics before being reported. The singleton holds no
 * state between calls.
 */
package br.com.jalvonex.itallianhairtech.controller;

import android.content.Context;

import br.com.jalvonex.itallianhairtech.exception.NoInternetConnectionException;
import br.com.jalvonex.itallianhairtech.model.DataList;
import br.com.jalvonex.itallianhairtech.network.DataListResources;
import br.com.jalvonex.itallianhairtech.network.ServiceFactory;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DataListController {

	private static DataListController mInstance;

	private DataListController() {}

	/**
	 * Lazily created shared instance; it holds no state, so all callers share it freely.
	 */
	public static DataListController getInstance() {
		if (mInstance == null) {
			mInstance = new DataListController();
		}
		return mInstance;
	}

	/**
	 * Load data lists referring to a given object and/or its namespace
	 * @param context Context
	 * @param objectId Object ID
	 * @param listener Listener
	 */
	public void loadDataList(Context context, Long objectId, OnLoadDataListListener listener) {
		// Without a connection no request is sent and the listener gets a
		// NoInternetConnectionException with a null list.
		if(ServiceFactory.hasInternetConnection(context)) {
			// objectId must be non-null: it is unboxed here, before the callback and outside its
			// try block.
			ServiceFactory.createService(DataListResources.class).loadDataList(objectId.longValue())
					.enqueue(new Callback<JsonObject>() {
				@Override
				public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
					try {
						// A TypeToken is needed because the element type of a generic list is
						// erased at runtime, and Gson needs it to build DataList objects.
						if(response.isSuccessful() && response.body().get("result").getAsInt() == 1 && response.body().get("response").isJsonArray()) {
							Type type = new TypeToken<ArrayList<DataList>>() {}.getType();
							ArrayList<DataList> dataList = new Gson().fromJson(response.body().get("response"), type);
							listener.onLoadDataList(dataList, true, null);
						} else if(response.isSuccessful() && response.body().get("result").getAsInt() == 1 && response.body().get("response").isJsonObject()) {
							DataList item = new Gson().fromJson(response.body().get("response"), DataList.class);
							ArrayList<DataList> dataList = new ArrayList<>();
							dataList.add(item);
							listener.onLoadDataList(dataList, true, null);
						} else if (response.isSuccessful() && response.body().get("result").getAsInt() == 0) {
							String message = response.body().get("message").getAsString();
							listener.onLoadDataList(null, false, new RuntimeException(message));
						} else {
							// Anything else ends here, including result 1 with a response that is
							// neither an array nor an object.
							listener.onLoadDataList(null, false, new RuntimeException("Response was not successful"));
						}
					} catch (Exception exception) {
						// A null body or missing field throws while being read and is reported
						// here with a null list.
						FirebaseCrashlytics.getInstance().recordException(exception);
						listener.onLoadDataList(null, false, exception);
					}
				}

				@Override
				public void onFailure(Call<JsonObject> call, Throwable t) {
					// Transport failures are wrapped and passed on without a Crashlytics record.
					listener.onLoadDataList(null, false, new Exception(t));
				}
			});
		} else {
			listener.onLoadDataList(null, false, new NoInternetConnectionException());
		}
	}

	/**
	 * Load data lists referring to a given object and/or its namespace
	 * @param context Context
	 * @param tag Tag
	 * @param listener Listener
	 */
	public void loadDataList(Context context, String tag, OnLoadDataListListener listener) {
		// Same flow as the id overload, but the request is selected by tag;
		// CustomController.loadMediaVideos calls this one.
		if(ServiceFactory.hasInternetConnection(context)) {
			ServiceFactory.createService(DataListResources.class).loadDataList(tag)
					.enqueue(new Callback<JsonObject>() {
				@Override
				public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
					try {
						if(response.isSuccessful() && response.body().get("result").getAsInt() == 1 && response.body().get("response").isJsonArray()) {
							Type type = new TypeToken<ArrayList<DataList>>() {}.getType();
							ArrayList<DataList> dataList = new Gson().fromJson(response.body().get("response"), type);
							listener.onLoadDataList(dataList, true, null);
						} else if(response.isSuccessful() && response.body().get("result").getAsInt() == 1 && response.body().get("response").isJsonObject()) {
							DataList item = new Gson().fromJson(response.body().get("response"), DataList.class);
							ArrayList<DataList> dataList = new ArrayList<>();
							dataList.add(item);
							listener.onLoadDataList(dataList, true, null);
						} else if (response.isSuccessful() && response.body().get("result").getAsInt() == 0) {
							String message = response.body().get("message").getAsString();
							listener.onLoadDataList(null, false, new RuntimeException(message));
						} else {
							// Non-2xx responses and result values other than 0 or 1 end up here.
							listener.onLoadDataList(null, false, new RuntimeException("Response was not successful"));
						}
					} catch (Exception exception) {
						FirebaseCrashlytics.getInstance().recordException(exception);
						listener.onLoadDataList(null, false, exception);
					}
				}

				@Override
				public void onFailure(Call<JsonObject> call, Throwable t) {
					listener.onLoadDataList(null, false, new Exception(t));
				}
			});
		} else {
			listener.onLoadDataList(null, false, new NoInternetConnectionException());
		}
	}

	// region INTERFACES

	public interface OnLoadDataListListener {
		/**
		 * dataList is null on every failure path and non-null with successful true otherwise.
		 */
		void onLoadDataList(ArrayList<DataList> dataList, boolean successful, Exception exception);
	}

	// endregion INTERFACES
}

/*
 * Reads and inserts rows of the product table, mapping each cursor row through the Product
 * constructor. Queries cover a single id, all active products, the products of one brand or
 * category, products linked through product_related, and a case-insensitive name search. Every
 * Context overload opens a database via DatabaseHelper, calls the matching SQLiteDatabase overload
 * and closes the database afterwards. The SQLiteDatabase overloads therefore suit callers that
 * make several calls on one open database.
 */
package br.com.jalvonex.itallianhairtech.database.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.jalvonex.itallianhairtech.database.DatabaseHelper;
import br.com.jalvonex.itallianhairtech.model.Product;

import java.util.ArrayList;

public class ProductDao {

	public static Product loadProductWithId(Context context, long productId) {
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		Product product = loadProductWithId(database, productId);
		database.close();
		return product;
	}

	public static Product loadProductWithId(SQLiteDatabase database, long productId) {
		Cursor cursor = database.query("product", null, "product_id == ?",
				new String[] { Long.toString(productId) }, null, null, null);
		Product product = null;
		// Returns null when no row has this id.
		if (cursor.moveToFirst()) {
			product = new Product(cursor);
		}
		cursor.close();
		return product;
	}

	public static ArrayList<Product> loadProducts(Context context) {
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		ArrayList<Product> products = loadProducts(database);
		database.close();
		return products;
	}

	public static ArrayList<Product> loadProducts(SQLiteDatabase database) {
		ArrayList<Product> products = new ArrayList<Product>();
		// Unlike the brand, category, related and search queries below, this one leaves out rows
		// whose active flag is not 1.
		Cursor cursor = database.query("product", null, "active == 1",
				null, null, null, "name ASC");
		while (cursor.moveToNext()) {
			Product product = new Product(cursor);
			products.add(product);
		}
		cursor.close();
		return products;
	}

	public static ArrayList<Product> loadProductsWithBrandId(Context context, long brandId) {
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		ArrayList<Product> products = loadProductsWithBrandId(database, brandId);
		database.close();
		return products;
	}

	public static ArrayList<Product> loadProductsWithBrandId(SQLiteDatabase database, long brandId) {
		ArrayList<Product> products = new ArrayList<Product>();
		// No active filter applies here, so inactive products of the brand are returned too.
		Cursor cursor = database.query("product", null, "brand_id == ?",
				new String[] { Long.toString(brandId) }, null, null, "name ASC");
		while (cursor.moveToNext()) {
			Product product = new Product(cursor);
			products.add(product);
		}
		cursor.close();
		return products;
	}

	public static ArrayList<Product> loadProductsWithCategoryId(Context context, long categoryId) {
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		ArrayList<Product> products = loadProductsWithCategoryId(database, categoryId);
		database.close();
		return products;
	}

	public static ArrayList<Product> loadProductsWithCategoryId(SQLiteDatabase database, long categoryId) {
		ArrayList<Product> products = new ArrayList<Product>();
		// Sorting by bare name gives SQLite's default ascending order, the same as name ASC.
		Cursor cursor = database.query("product", null, "category_id == ?",
				new String[] { Long.toString(categoryId) }, null, null, "name");
		while (cursor.moveToNext()) {
			Product product = new Product(cursor);
			products.add(product);
		}
		cursor.close();
		return products;
	}

	public static ArrayList<Product> loadRelatedProducts(Context context, long productId) {
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		ArrayList<Product> products = loadRelatedProducts(database, productId);
		database.close();
		return products;
	}

	public static ArrayList<Product> loadRelatedProducts(SQLiteDatabase database, long productId) {
        ArrayList<Product> products = new ArrayList<Product>();
        // The join follows product_related from left_product_id to right_product_id, so relations
        // are one-way: a product that appears only on the right side gets no related products
        // back. The id is a long, so joining it into the SQL text yields only digits.
        Cursor cursor = database
                .rawQuery("SELECT product.* FROM product_related JOIN product ON product_related.right_product_id = product.product_id WHERE left_product_id == "
                        + Long.toString(productId), null);

        while (cursor.moveToNext()) {
            Product product = new Product(cursor);
            products.add(product);
        }
        cursor.close();

        return products;
	}

	public static ArrayList<Product> findProducts(Context context, String query) {
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		ArrayList<Product> products = findProducts(database, query);
		database.close();
		return products;
	}

	public static ArrayList<Product> findProducts(SQLiteDatabase database, String find) {
		ArrayList<Product> products = new ArrayList<Product>();
		String query = "SELECT * FROM product WHERE name COLLATE NOCASE LIKE ?";

		// FAZ A PESQUISA NO BANCO DE DADOS
		Cursor cursor = database.rawQuery(query, new String[] { "%" + (find == null ? "" : find) + "%" });
		while (cursor.moveToNext()) {
			Product product = new Product(cursor);
			products.add(product);
		}
		cursor.close();
		return products;
	}

	public static long insertProduct(Context context, Product product) {
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		long productId = insertProduct(database, product);
		database.close();
		return productId;
	}

	public static long insertProduct(SQLiteDatabase database, Product product) {
		// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
		return database.insert("product", null, product.getContentValues());
	}
}

/*
 * Reads the brand table's rows whose active column is 1, sorted by title, into Brand objects built
 * from each cursor row. The Context overload opens its own database and closes it after the read.
 * The SQLiteDatabase overload closes only its cursor.
 */
package br.com.jalvonex.itallianhairtech.database.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.jalvonex.itallianhairtech.database.DatabaseHelper;
import br.com.jalvonex.itallianhairtech.model.Brand;

import java.util.ArrayList;

public class BrandDao {

	public static ArrayList<Brand> loadBrands(Context context) {
		DatabaseHelper databaseHelper = new DatabaseHelper(context);
		SQLiteDatabase database = databaseHelper.getReadableDatabase();
		ArrayList<Brand> brands = loadBrands(database);
		database.close();
		return brands;
	}

	public static ArrayList<Brand> loadBrands(SQLiteDatabase database) {
		ArrayList<Brand> brands = new ArrayList<Brand>();
		Cursor cursor = database.query("brand", null, "active == 1", null,
				null, null, "title ASC");
		while (cursor.moveToNext()) {
			Brand brand = new Brand(cursor);
			brands.add(brand);
		}
		cursor.close();
		return brands;
	}
}

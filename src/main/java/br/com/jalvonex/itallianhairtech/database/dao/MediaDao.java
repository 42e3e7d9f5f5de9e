/*
 * Loads media rows, either singly by media_id or as the list of rows whose active column is 1
 * sorted by title, mapping each cursor row through the Media constructor. The Context overloads
 * open a database, delegate to the SQLiteDatabase overloads and close it. Those overloads close
 * only their cursor and leave the database open for the caller.
 */
package br.com.jalvonex.itallianhairtech.database.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.jalvonex.itallianhairtech.database.DatabaseHelper;
import br.com.jalvonex.itallianhairtech.model.Media;

import java.util.ArrayList;

public class MediaDao {

	public static Media loadMediaWithId(Context context, long mediaId) {
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		Media media = loadMediaWithId(database, mediaId);
		database.close();
		return media;
	}

	public static Media loadMediaWithId(SQLiteDatabase database, long mediaId) {
		Cursor cursor = database.query("media", null, "media_id == ?",
				new String[] { Long.toString(mediaId) }, null, null, null);
		Media media = null;
		// A missing id yields null rather than an exception, and any matches after the first row
		// are ignored.
		if (cursor.moveToFirst()) {
			media = new Media(cursor);
		}
		cursor.close();
		return media;
	}

	public static ArrayList<Media> loadMedias(Context context) {
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		ArrayList<Media> medias = loadMedias(database);
		database.close();
		return medias;
	}

	public static ArrayList<Media> loadMedias(SQLiteDatabase database) {
		ArrayList<Media> medias = new ArrayList<Media>();
		Cursor cursor = database.query("media", null, "active == 1", null, null, null, "title ASC");
		while (cursor.moveToNext()) {
			Media media = new Media(cursor);
			medias.add(media);
		}
		cursor.close();
		return medias;
	}
}

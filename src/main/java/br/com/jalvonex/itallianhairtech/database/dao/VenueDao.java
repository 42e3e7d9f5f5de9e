/*
 * Reads venue rows by venue_id, as the list of active venues, or as the active venues whose extras
 * column matches a LIKE pattern, and inserts new venues from their ContentValues. The Context
 * overloads wrap the SQLiteDatabase ones, opening a database through DatabaseHelper and closing it
 * after the call. The SQLiteDatabase overloads close only their cursors.
 */
package br.com.jalvonex.itallianhairtech.database.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.jalvonex.itallianhairtech.database.DatabaseHelper;
import br.com.jalvonex.itallianhairtech.model.Venue;

import java.util.ArrayList;

public class VenueDao {

	public static Venue loadVenueWithId(Context context, long venueId) {
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		Venue venue = loadVenueWithId(database, venueId);
		database.close();
		return venue;
	}

	public static Venue loadVenueWithId(SQLiteDatabase database, long venueId) {
		Cursor cursor = database.query("venue", null, "venue_id == ?",
				new String[] { Long.toString(venueId) }, null, null, null);
		Venue venue = null;
		// Gives null when no venue has the id; only the first row is read.
		if (cursor.moveToFirst()) {
			venue = new Venue(cursor);
		}
		cursor.close();
		return venue;
	}

	public static ArrayList<Venue> loadVenues(Context context) {
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		ArrayList<Venue> venues = loadVenues(database);
		database.close();
		return venues;
	}

	public static ArrayList<Venue> loadVenues(SQLiteDatabase database) {
		ArrayList<Venue> venues = new ArrayList<Venue>();
		Cursor cursor = database.query("venue", null, "active = ?",
				new String[] { Integer.toString(1) }, null, null, "name ASC");
		while (cursor.moveToNext()) {
			Venue venue = new Venue(cursor);
			venues.add(venue);
		}
		cursor.close();
		return venues;
	}

	public static ArrayList<Venue> loadVenuesWithExtras(Context context, String extras) {
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		ArrayList<Venue> venues = loadVenuesWithExtras(database, extras);
		database.close();
		return venues;
	}

	public static ArrayList<Venue> loadVenuesWithExtras(SQLiteDatabase database, String extras) {
		ArrayList<Venue> venues = new ArrayList<Venue>();
		// The extras argument is the LIKE pattern itself with no wildcards added, so the caller
		// must include any % it needs. String.valueOf turns a null argument into the text null,
		// which then only matches extras holding that word.
		Cursor cursor = database.query("venue", null, "extras LIKE ? AND active = ?",
				new String[] { String.valueOf(extras), Integer.toString(1) },
				null, null, "name ASC");
		while (cursor.moveToNext()) {
			Venue venue = new Venue(cursor);
			venues.add(venue);
		}
		cursor.close();
		return venues;
	}

	/**
	 * Opens its own database for the insert and closes it once the id is returned.
	 */
	public static long insertVenue(Context context, Venue venue) {
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		long venueId = insertVenue(database, venue);
		database.close();
		return venueId;
	}

	public static long insertVenue(SQLiteDatabase database, Venue venue) {
		// Returns the new row id, or -1 when SQLiteDatabase.insert fails.
		return database.insert("venue", null, venue.getContentValues());
	}
}

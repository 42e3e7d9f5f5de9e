/*
 * Loads courses from the course table, either one row by course_id or every active course starting
 * on or after the current day. Each Context overload opens a database through DatabaseHelper,
 * delegates to its SQLiteDatabase twin and closes the database. The twins close only their
 * cursors.
 */
package br.com.jalvonex.itallianhairtech.database.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.jalvonex.itallianhairtech.database.DatabaseHelper;
import br.com.jalvonex.itallianhairtech.model.Course;

import java.util.ArrayList;
import java.util.Calendar;

public class CourseDao {

	public static Course loadCourseWithId(Context context, long courseId) {
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		Course course = loadCourseWithId(database, courseId);
		database.close();
		return course;
	}

	public static Course loadCourseWithId(SQLiteDatabase database, long courseId) {
		Cursor cursor = database.query("course", null, "course_id == ?",
				new String[] { Long.toString(courseId) }, null, null, null);
		Course course = null;
		// Only the first matching row is read; with no match the method returns null.
		if (cursor.moveToFirst()) {
			course = new Course(cursor);
		}
		cursor.close();
		return course;
	}

	public static ArrayList<Course> loadCourses(Context context) {
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		ArrayList<Course> courses = loadCourses(database);
		database.close();
		return courses;
	}

	public static ArrayList<Course> loadCourses(SQLiteDatabase database) {

		ArrayList<Course> courses = new ArrayList<Course>();
		String databaseQuery = "SELECT * FROM course WHERE active = "
				+ Integer.toString(1);

		// Only courses starting today or later
		Calendar currentDate = Calendar.getInstance();
		// Zeroing the time fields moves the cutoff back to local midnight, so at 15:30 a course
		// starting at 09:00 that same day still passes the filter.
		currentDate.set(Calendar.HOUR_OF_DAY, 0);
		currentDate.set(Calendar.MINUTE, 0);
		currentDate.set(Calendar.SECOND, 0);
		currentDate.set(Calendar.MILLISECOND, 0);

		// The cutoff is written as milliseconds since the epoch, so the comparison only holds if
		// start_date is stored in that unit.
		databaseQuery += " AND start_date >= " + currentDate.getTime().getTime();
		databaseQuery += " ORDER BY start_date ASC, title ASC ";
		Cursor cursor = database.rawQuery(databaseQuery, null);

		while (cursor.moveToNext()) {
			Course course = new Course(cursor);
			courses.add(course);
		}
		cursor.close();
		return courses;
	}
}

/*
 * Opens the app's SQLite file through SQLiteOpenHelper and builds its schema from the contract
 * classes. On a fresh install onCreate runs each contract's CREATE TABLE. When the stored version
 * is lower than DATABASE_VERSION, onUpgrade gathers the statements each contract returns from
 * getSqlUpgrade and runs them in order. Only CourseContract and VenueContract return statements,
 * so an upgrade to version 2 adds the course and venue tables.
 */
package br.com.jalvonex.itallianhairtech.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import br.com.jalvonex.itallianhairtech.database.contract.BrandContract;
import br.com.jalvonex.itallianhairtech.database.contract.CourseContract;
import br.com.jalvonex.itallianhairtech.database.contract.MediaContract;
import br.com.jalvonex.itallianhairtech.database.contract.ProductContract;
import br.com.jalvonex.itallianhairtech.database.contract.ProductRelatedContract;
import br.com.jalvonex.itallianhairtech.database.contract.VenueContract;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String LOG_TAG = "DatabaseHelper";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with this value as newVersion, and the
     * contracts compare against it. For example, going from 1 to 2 yields the course and venue
     * CREATE TABLE statements.
     */
    public static final int DATABASE_VERSION = 2;

    public DatabaseHelper(Context context) {
        // The file name is fixed here, and the version passed in is what SQLiteOpenHelper compares
        // with the version stored in the file.
        super(context, "itallian_hairtech.db", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(MediaContract.SQL_CREATE);
        // BrandContract.SQL_CREATE hides the inherited MediaContract field, so this creates the
        // brand table rather than media a second time.
        db.execSQL(BrandContract.SQL_CREATE);
        db.execSQL(ProductContract.SQL_CREATE);
        db.execSQL(ProductRelatedContract.SQL_CREATE);
        db.execSQL(CourseContract.SQL_CREATE);
        db.execSQL(VenueContract.SQL_CREATE);
    }

    // runs every contract's upgrade statements in one transaction, rolled back on the first failure
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        ArrayList<String> statementList = new ArrayList<>();
        db.beginTransaction();
        statementList.addAll(new MediaContract().getSqlUpgrade(oldVersion, newVersion));
        statementList.addAll(new BrandContract().getSqlUpgrade(oldVersion, newVersion));
        statementList.addAll(new ProductContract().getSqlUpgrade(oldVersion, newVersion));
        statementList.addAll(new ProductRelatedContract().getSqlUpgrade(oldVersion, newVersion));
        statementList.addAll(new CourseContract().getSqlUpgrade(oldVersion, newVersion));
        statementList.addAll(new VenueContract().getSqlUpgrade(oldVersion, newVersion));
        boolean successful = true;
        for (String statement : statementList) {
            try {
                db.execSQL(statement);
            } catch (SQLException e) {
                // The key is set before recording so the crash report carries the SQL text that
                // failed.
                FirebaseCrashlytics.getInstance().setCustomKey("STATEMENT", statement);
                FirebaseCrashlytics.getInstance().recordException(e);
                successful = false;
            }

            if (!successful)
                break;
        }
        if (successful)
            db.setTransactionSuccessful();
        db.endTransaction();
    }

}

/*
 * JUnit base class of the app's tests: before each test a new stub server starts and the host is
 * prepared, and after it the server stops. count reads the app's SQLite database so tests can
 * check what the app stored.
 */
package br.com.jalvonex.itallianhairtech;

import android.app.Application;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import br.com.jalvonex.itallianhairtech.database.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * Base of the app's tests: each test runs against its own stub server, with the host prepared
 * as Android would before the app's code runs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StubServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = AppHost.startServer();
        app = AppHost.prepare();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The number of rows of the local database's table, e.g. "product WHERE active = 1".
     */
    protected long count(String table) {
        // A new helper on each call, closed after it, so the count sees what the app has written
        // so far.
        SQLiteDatabase database = new DatabaseHelper(app).getReadableDatabase();
        // The table text goes into the SQL as given, so a WHERE clause may follow the table name.
        long count = DatabaseUtils.longForQuery(database, "SELECT COUNT(*) FROM " + table, null);
        database.close();
        return count;
    }
}

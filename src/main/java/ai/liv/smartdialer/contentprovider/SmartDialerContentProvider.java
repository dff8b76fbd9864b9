/*
 * Stores the logger, sessions and recordings tables in one SQLite database and serves them through
 * content URIs. Every query, insert, update and delete goes to the table named by the URI's first
 * path segment. Selections, arguments and values pass to SQLiteDatabase unchanged, so callers such
 * as the sync code pick rows with their own where clauses. The open helper is built in onCreate
 * and creates all three tables the first time the database is opened.
 */
package ai.liv.smartdialer.contentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

/**Keeps the app's logs, call sessions and recordings in SQLite. The first path segment names the
 * table: content://authority/logger/, sessions/ or recordings/.*/
public final class SmartDialerContentProvider extends ContentProvider {

    /**
     * Only these names ever reach SQL as a table name; table() rejects any other first segment.
     */
    private static final List<String> TABLES = Arrays.asList("logger", "sessions", "recordings");

    private SQLiteOpenHelper helper;

    public static Uri buildContentUri(String authority) {
        return Uri.parse("content://" + authority);
    }

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    private static String table(Uri uri) {
        // A bare authority URI has no segments, so the name is null, fails the list check and
        // throws; segments after the first are ignored.
        String table = uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);
        if (!TABLES.contains(table)) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // Without a sort order, rows come back by _id, which AUTOINCREMENT keeps rising, so they
        // arrive in insertion order.
        return helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs,
                null, null, sortOrder == null ? "_id" : sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(table(uri), null, values);
        // insert returns -1 when no row is written, and that is reported as a null URI; otherwise
        // the new id is appended, so .../sessions/ with id 7 gives .../sessions/7.
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private static final class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, "smartdialer.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE logger (_id INTEGER PRIMARY KEY AUTOINCREMENT, timestamp TEXT,"
                    + " app_session_id TEXT, tag TEXT, message TEXT, network_request_ID INTEGER,"
                    + " volley_ID TEXT)");
            db.execSQL("CREATE TABLE sessions (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " phone_number TEXT, call_state TEXT, start_time TEXT, duration INTEGER,"
                    + " audio_file TEXT, srv_session_id INTEGER, network_request_ID INTEGER,"
                    + " network_state TEXT, volley_ID TEXT)");
            db.execSQL("CREATE TABLE recordings (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " file_path TEXT, srv_session_id INTEGER, network_request_ID INTEGER,"
                    + " network_state TEXT, volley_ID TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}

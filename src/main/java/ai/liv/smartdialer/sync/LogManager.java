package ai.liv.smartdialer.sync;

import ai.liv.livdialer.R;
import ai.liv.smartdialer.AppConstants;
import ai.liv.smartdialer.contentprovider.SmartDialerContentProvider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**Class to manage log sets and ensure proper save and transmission*/
public class LogManager {

    private static LogManager instance = null;
    private Context context;
    private SyncManager store;

    /**
     * Constructor. Takes [Context] as param and initializes the [SyncManager] instance
     *
     * @param context the context from the component using this class
     * */
    private LogManager(Context context) {
        // Only the application context is held, so the singleton keeps no component's context.
        this.context = context.getApplicationContext();
        this.store = new SyncManager(this.context);
    }

    /**
     * Static method to retrieve an instance of the LogManager.
     * Returns a singleton instance.
     *
     * @param context the context from the component using this class
     */
    public static LogManager getInstance(Context context) {
        // Only the first caller's context builds the instance, and contexts passed later are
        // ignored.
        synchronized (LogManager.class) {
            if (instance == null) {
                instance = new LogManager(context);
            }
        }
        return instance;
    }

    /**
     * Creates and inserts a log entry to the given URI.
     *
     * @param tag the log tag to make it easy to track and filter logs
     * @param message the message to be logged in detail
     * */
    public final void log(String tag, String message) {
        // Logging stays on unless loggerEnabled is stored as false.
        Boolean loggerEnabled = AppUtils.getBooleanPreference(context, "loggerEnabled", true);
        if (loggerEnabled) {
            String timeStamp = AppUtils.formatDate(Calendar.getInstance().getTime());
            String appSessionId = AppUtils.getStringPreference(context, "appSessionId", "");
            if (appSessionId.length() <= 0) {
                // Rows without a session still get a key, since syncLogs groups messages by
                // app_session_id.
                appSessionId = "NO_SESSION";
            }
            ContentValues values = new ContentValues();
            values.put("timestamp", timeStamp);
            values.put("app_session_id", appSessionId);
            values.put("message", message);
            values.put("tag", tag);
            // New rows start as 1001, the value syncLogs collects as queued.
            values.put("network_request_ID", 1001);
            Uri.Builder uriBuilder = SmartDialerContentProvider.buildContentUri(
                    store.context.getResources().getString(R.string.provider)).buildUpon();
            uriBuilder.appendEncodedPath("logger/");
            store.context.getContentResolver().insert(uriBuilder.build(), values);
        }
    }

    /**Syncs logs to the backend*/
    public final synchronized void syncLogs() {
        //Get uri for the logger
        Uri baseUri = SmartDialerContentProvider.buildContentUri(
                store.context.getResources().getString(R.string.provider));
        Uri.Builder uriBuilder = baseUri.buildUpon();
        uriBuilder.appendEncodedPath("logger/");
        //Set up and check logs in network transit for timeouts
        Uri.Builder queryUri = SmartDialerContentProvider.buildContentUri(
                store.context.getResources().getString(R.string.provider)).buildUpon();
        queryUri.appendEncodedPath("logger/");
        //Get logs in network transit
        Cursor logCursor = store.context.getContentResolver().query(queryUri.build(), null,
                "network_request_ID=?", new String[] {"1002"}, null);
        // This call inserts a new 1001 row, which the queued query further down also picks up.
        getInstance(store.context).log(SyncManager.TAG, "Intransit log count is "
                + logCursor.getCount());
        ArrayList<Long> logIds = new ArrayList<>();
        while (logCursor.moveToNext()) {
            String volleyId = null;
            Date dateSent = null;
            if (logCursor.getInt(logCursor.getColumnIndex("network_request_ID"))
                    == 1004) {
                continue;
            }
            String dateString = logCursor.getString(logCursor.getColumnIndex("volley_ID"));
            // Defaults to now, so a row without a volley_ID is reset by the empty-id check, never
            // by age.
            dateSent = Calendar.getInstance().getTime();
            if (dateString != null && dateString.length() > 0) {
                // volley_ID holds the batch send time as formatted by AppUtils.formatDate below,
                // so it parses back to a date.
                dateSent = AppUtils.parseDate(dateString);
                volleyId = dateString;
            }
            // A row is reset when it has no volley_ID or was sent at least MAX_DURATION seconds
            // ago. For example, a MAX_DURATION of 60 gives a 60000 ms timeout.
            if (volleyId == null || volleyId.isEmpty()
                    || Calendar.getInstance().getTime().getTime() - dateSent.getTime()
                    >= (AppConstants.MAX_DURATION * 1000)) {
                logIds.add(logCursor.getLong(logCursor.getColumnIndex("_id")));
            }
            // Resets are written in chunks of 500 ids, and the remainder is flushed at the last
            // row.
            if (logIds.size() >= 500 || logCursor.isLast()) {
                getInstance(store.context).log(SyncManager.TAG,
                        "Resetting Intransit logs to Enqueued. Count is "
                                + logCursor.getCount());
                ContentValues values = new ContentValues();
                values.put("network_request_ID", 1001);
                values.put("volley_ID", "");
                store.updateLogs(values, logIds);
                logIds.clear();
            }
        }
        logCursor.close();

        //Delete sent logs
        uriBuilder = SmartDialerContentProvider.buildContentUri(
                store.context.getResources().getString(R.string.provider)).buildUpon();
        uriBuilder.appendEncodedPath("logger/");
        // Sent rows are deleted before the queued query runs, so they are not sent again.
        store.context.getContentResolver().delete(uriBuilder.build(), "network_request_ID=?",
                new String[] {"1004"});
        //Get all queued logs
        Cursor cursor = store.context.getContentResolver().query(uriBuilder.build(),
                null, "network_request_ID=?", new String[]{"1001"}, null);
        // A null or empty cursor sends nothing.
        if (cursor != null && cursor.getCount() != 0) {
            int logsRemaining = cursor.getCount();
            while (logsRemaining > 0) {
                // The send time doubles as the batch id written to volley_ID, which the timeout
                // check above parses back.
                String batchId = AppUtils.formatDate(Calendar.getInstance().getTime());
                HashMap<String, String> logSet = new HashMap<>();
                ArrayList<Long> batchIds = new ArrayList<>();
                int limit = 0;
                String logMessage = "";
                // The size check runs before each row, so the row that takes the total past 100 *
                // 1024 = 102400 is still included. The size is counted as String length, not
                // encoded bytes.
                for (int bytes = 0; limit <= 500 && bytes <= 100 * 1024
                        && cursor.moveToNext(); bytes += logMessage.length(), limit++) {
                    //get log data
                    long id = cursor.getLong(cursor.getColumnIndex("_id"));
                    String timestamp = cursor.getString(cursor.getColumnIndex("timestamp"));
                    String sessionId = cursor.getString(cursor.getColumnIndex("app_session_id"));
                    String message = cursor.getString(cursor.getColumnIndex("message"));
                    String tag = cursor.getString(cursor.getColumnIndex("tag"));
                    //Get the log set for the current view (session)
                    String prefix = logSet.get(sessionId);
                    //If there aren't logs then start from an empty String
                    if (prefix != null) {
                        prefix = prefix + " || ";
                    } else {
                        prefix = "";
                    }
                    // Each entry reads id ## timestamp ## tag ## message. Entries of one session
                    // are joined with " || ", for example "7 ## t ## tag ## a || 8 ## t ## tag ##
                    // b".
                    logMessage = id + " ## " + timestamp + " ## " + tag + " ## " + message;
                    //Add the combined logs as map entry
                    logSet.put(sessionId, prefix + logMessage);
                    //Add the log Id to the tracking array
                    batchIds.add(id);
                }
                logsRemaining = logsRemaining - batchIds.size();
                ContentValues values = new ContentValues();
                values.put("volley_ID", batchId);
                // Rows are marked 1002 with the batch id before sending, so a later syncLogs can
                // time them out if no response arrives.
                values.put("network_request_ID", 1002);
                store.updateLogs(values, batchIds);
                store.sendLogs(logSet, batchId, batchIds);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }
}

/*
 * Drives rows of the logger, sessions and recordings tables through the upload states in
 * network_request_ID, working only through the content provider. A sync pass reads the queued rows
 * and stamps each with a fresh volley_ID and the in-transit value. It then puts one request per
 * row on the shared RequestManager queue. The listeners built here receive this manager and the
 * volley_ID, and call back into its package-private update and delete methods when the answer
 * arrives. Log batches are assembled by callers and handed to sendLogs together with their row
 * ids.
 */
package ai.liv.smartdialer.sync;

import ai.liv.livdialer.R;
import ai.liv.smartdialer.contentprovider.SmartDialerContentProvider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**Stores the sync state of logs, call sessions and recordings, and uploads them to the backend.
 * network_request_ID is 1001 while a row is queued, 1002 in transit and 1004 once sent.*/
public final class SyncManager {

    static final String TAG = SyncManager.class.getName();

    private static final String BASE_URL = "https://app.dialer.example:7003/";

    final Context context;

    /**srv_session of the last uploaded recording*/
    int lastRequestId;

    public SyncManager(Context context) {
        // Only the application context is kept, so an activity passed in is not held past its
        // lifetime.
        this.context = context.getApplicationContext();
    }

    private Uri uri(String table) {
        return SmartDialerContentProvider.buildContentUri(
                context.getResources().getString(R.string.provider)).buildUpon()
                .appendEncodedPath(table + "/").build();
    }

    /**Writes the values to the logger rows with the given ids*/
    void updateLogs(ContentValues values, List<?> ids) {
        // An empty id list updates nothing and skips the provider call.
        if (ids.isEmpty()) {
            return;
        }
        String[] args = new String[ids.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = String.valueOf(ids.get(i));
        }
        // One placeholder per id keeps the ids as bound arguments: three ids give "_id IN (?,?,?)"
        // with args such as "4", "5", "9".
        context.getContentResolver().update(uri("logger"), values,
                "_id IN (" + TextUtils.join(",", Collections.nCopies(args.length, "?")) + ")", args);
    }

    /**Posts a log batch: one key per app session id, its joined entries as value*/
    void sendLogs(HashMap<String, String> logSet, String volleyId, ArrayList<Long> ids) {
        // The success listener is given the batch's volley id, and the error listener the batch's
        // row ids.
        LoggerRequest request = new LoggerRequest(this, BASE_URL + "logger/", new JSONObject(logSet),
                new LogSentListener(this, volleyId), new LogResetErrorListener(this, ids));
        RequestManager.getInstance(context).addToRequestQueue(request);
    }

    /**Marks each queued session in transit and posts it*/
    public void syncSessions() {
        // Only queued rows (1001) are read; rows already in transit or sent are left alone.
        Cursor cursor = context.getContentResolver().query(uri("sessions"), null,
                "network_request_ID=?", new String[]{"1001"}, null);
        while (cursor.moveToNext()) {
            // The row is marked before its request is queued, so a second sync started before the
            // answer does not read it and send it again.
            String volleyId = markInTransit("sessions", cursor);
            JSONObject postData = new JSONObject();
            try {
                postData.put("phone_number", cursor.getString(cursor.getColumnIndex("phone_number")));
                postData.put("call_state", cursor.getString(cursor.getColumnIndex("call_state")));
                postData.put("start_time", cursor.getString(cursor.getColumnIndex("start_time")));
                // duration is sent as a number; the other fields are sent as the text stored in
                // the row.
                postData.put("duration", cursor.getInt(cursor.getColumnIndex("duration")));
            } catch (JSONException e) {
                Log.e(TAG, "JSONException: " + e.getMessage());
            }
            RequestManager.getInstance(context).addToRequestQueue(new SessionRequest(this,
                    BASE_URL + "sessions/", postData, new SessionSuccessListener(this, volleyId),
                    new SessionErrorListener(this, volleyId)));
        }
        cursor.close();
    }

    /**Marks each queued recording in transit and uploads its file*/
    public void syncRecordings() {
        Cursor cursor = context.getContentResolver().query(uri("recordings"), null,
                "network_request_ID=?", new String[]{"1001"}, null);
        // The token is read once for the whole pass and is an empty string when none is stored.
        String token = AppUtils.getStringPreference(context, "appUserToken", "");
        while (cursor.moveToNext()) {
            String volleyId = markInTransit("recordings", cursor);
            File file = new File(cursor.getString(cursor.getColumnIndex("file_path")));
            HashMap<String, String> params = new HashMap<>();
            // srv_session_id is read with getString from the INTEGER column, so it goes as a text
            // form parameter.
            params.put("srv_session_id", cursor.getString(cursor.getColumnIndex("srv_session_id")));
            RequestManager.getInstance(context).addToRequestQueue(new RecordingUploadRequest(
                    BASE_URL + "recordings/", new RecordingSuccessListener(this, file, volleyId),
                    new RecordingErrorListener(this, volleyId), file, params, token));
        }
        cursor.close();
    }

    /**Sets the cursor's row to 1002 under a fresh volley_ID and returns that id*/
    private String markInTransit(String table, Cursor cursor) {
        // Each row gets a new UUID, so a later update or delete keyed by volley_ID touches only
        // this row.
        String volleyId = UUID.randomUUID().toString();
        ContentValues values = new ContentValues();
        values.put("network_request_ID", 1002);
        values.put("volley_ID", volleyId);
        context.getContentResolver().update(uri(table), values, "_id=?",
                new String[]{cursor.getString(cursor.getColumnIndex("_id"))});
        return volleyId;
    }

    void updateSession(String volleyId, ContentValues values) {
        // Each session sent by syncSessions has its own volley_ID, so this update reaches one row.
        context.getContentResolver().update(uri("sessions"), values, "volley_ID=?",
                new String[]{volleyId});
    }

    /**Deletes the audio files of the sessions sent under volleyId: all of them for -1, else the
     * one with that _id*/
    void deleteSessionAudio(String volleyId, long id) {
        Cursor cursor = id == -1L
                ? context.getContentResolver().query(uri("sessions"), null, "volley_ID=?",
                        new String[]{volleyId}, null)
                : context.getContentResolver().query(uri("sessions"), null, "volley_ID=? AND _id=?",
                        new String[]{volleyId, String.valueOf(id)}, null);
        while (cursor.moveToNext()) {
            String path = cursor.getString(cursor.getColumnIndex("audio_file"));
            // Rows without an audio path are skipped, since there is no file to remove.
            if (path != null && !path.isEmpty()) {
                deleteFile(path);
            }
        }
        cursor.close();
    }

    void updateRecording(String volleyId, int networkRequestId, String networkState) {
        ContentValues values = new ContentValues();
        values.put("network_request_ID", networkRequestId);
        values.put("network_state", networkState);
        context.getContentResolver().update(uri("recordings"), values, "volley_ID=?",
                new String[]{volleyId});
    }

    void deleteRecording(String volleyId) {
        // This removes only the row, not the file at file_path.
        context.getContentResolver().delete(uri("recordings"), "volley_ID=?", new String[]{volleyId});
    }

    static boolean deleteFile(String path) {
        // File.delete returns false instead of throwing when the file is missing or cannot be
        // removed.
        return new File(path).delete();
    }
}

/*
 * Robolectric tests of the upload cycle, run against the backend that TestBackend starts. They
 * write rows straight into the provider's tables and call LogManager.syncLogs or the sync methods
 * of SyncManager. They then read network_request_ID, volley_ID and related columns back to check
 * each move: queued 1001, in transit 1002, sent 1004, or a deleted row. Refusals come from an
 * invalid token or a request the backend turns down, and the asynchronous answers are awaited with
 * TestBackend.idleUntil.
 */
package ai.liv.smartdialer.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ai.liv.smartdialer.AppConstants;
import ai.liv.smartdialer.TestBackend;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    private static final Uri LOGGER = Uri.parse("content://ai.liv.livdialer.provider/logger/");
    private static final Uri SESSIONS = Uri.parse("content://ai.liv.livdialer.provider/sessions/");
    private static final Uri RECORDINGS = Uri.parse("content://ai.liv.livdialer.provider/recordings/");

    private Context context;
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        TestBackend.start();
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
    }

    private String column(Uri table, String where, String[] args, String column) {
        // Reads one column of the first matching row, or null when nothing matches, so a deleted
        // row reads as null.
        try (Cursor cursor = resolver.query(table, null, where, args, null)) {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(column)) : null;
        }
    }

    private String logState(String message) {
        return column(LOGGER, "message=?", new String[]{message}, "network_request_ID");
    }

    private long insert(Uri table, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            // Every value is stored as text; SQLite's INTEGER affinity turns text such as "1001"
            // back into an integer in the numeric columns.
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        // The provider returns the row URI with the new _id as its last segment.
        return Long.parseLong(resolver.insert(table, values).getLastPathSegment());
    }

    private String state(Uri table, long id) {
        return column(table, "_id=?", new String[]{String.valueOf(id)}, "network_request_ID");
    }

    private File audioFile(String name) throws Exception {
        File file = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The content does not matter, only that a readable 2048-byte file exists to upload or
            // delete.
            out.write(new byte[2048]);
        }
        return file;
    }

    private long session(File audio) {
        // A queued incoming call of 42 s whose audio_file points at the given file.
        return insert(SESSIONS, "phone_number", "5550123", "call_state", "IN",
                "start_time", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date()),
                "duration", 42, "audio_file", audio.getAbsolutePath(), "network_request_ID", 1001);
    }

    @Test
    public void logging_queuesEntriesWhileEnabled() {
        LogManager.getInstance(context).log("Tag", "first entry");
        // A new entry is written as queued.
        assertEquals("1001", logState("first entry"));
        assertEquals("Tag", column(LOGGER, "message=?", new String[]{"first entry"}, "tag"));

        // commit writes synchronously, so the switch is stored before the next log call.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("loggerEnabled", false).commit();
        LogManager.getInstance(context).log("Tag", "second entry");
        assertEquals(null, logState("second entry"));
    }

    @Test
    public void logUpload_sendsQueuedEntriesAndDeletesThemOnTheNextSync() throws Exception {
        TestBackend.signUp(context, "logs-" + System.nanoTime());
        LogManager logger = LogManager.getInstance(context);
        logger.log("Tag", "to upload");
        logger.syncLogs();
        // syncLogs marks the entry in transit before returning; the answer arrives later.
        assertEquals("1002", logState("to upload"));
        TestBackend.idleUntil(() -> "1004".equals(logState("to upload")));

        // A second pass removes rows that were already sent.
        logger.syncLogs();
        assertEquals(null, logState("to upload"));
    }

    @Test
    public void logUpload_refusedBatchIsQueuedAgain() throws Exception {
        // A token the backend does not accept makes the batch fail.
        AppUtils.setStringPreference(context, "appUserToken", "not-a-token");
        LogManager.getInstance(context).log("Tag", "refused");
        LogManager.getInstance(context).syncLogs();
        TestBackend.idleUntil(() -> "1001".equals(logState("refused")));
        // The reset entry is back to queued with an empty volley_ID.
        assertEquals("", column(LOGGER, "message=?", new String[]{"refused"}, "volley_ID"));
    }

    @Test
    public void logUpload_marksEveryQueuedEntryAcrossBatches() {
        // Creates 1100 queued entries; after one sync none may be left queued, so every batch of
        // the pass must be marked.
        for (int i = 0; i < 1100; i++) {
            insert(LOGGER, "message", "entry " + i, "tag", "Tag", "app_session_id", "NO_SESSION",
                    "network_request_ID", 1001);
        }
        LogManager.getInstance(context).syncLogs();
        try (Cursor queued = resolver.query(LOGGER, null, "network_request_ID=?", new String[]{"1001"}, null)) {
            assertEquals(0, queued.getCount());
        }
    }

    @Test
    public void logUpload_resetsOnlyBatchesInTransitLongerThanMaxDuration() {
        // One stamp is MAX_DURATION + 1 = 301 s old, past the limit, and the other is taken now;
        // in-transit rows keep such a stamp in volley_ID.
        String stale = AppUtils.formatDate(new Date(System.currentTimeMillis() - (AppConstants.MAX_DURATION + 1) * 1000L));
        String recent = AppUtils.formatDate(new Date());
        insert(LOGGER, "message", "stale", "tag", "Tag", "app_session_id", "NO_SESSION",
                "network_request_ID", 1002, "volley_ID", stale);
        insert(LOGGER, "message", "recent", "tag", "Tag", "app_session_id", "NO_SESSION",
                "network_request_ID", 1002, "volley_ID", recent);

        LogManager.getInstance(context).syncLogs();

        // The stale row was queued again and sent in a new batch; the recent one waits.
        assertNotEquals(stale, column(LOGGER, "message=?", new String[]{"stale"}, "volley_ID"));
        assertEquals("1002", logState("stale"));
        // The recent row keeps both its stamp and its state.
        assertEquals(recent, column(LOGGER, "message=?", new String[]{"recent"}, "volley_ID"));
    }

    @Test
    public void sessionUpload_storesServerIdAndDeletesAudio() throws Exception {
        // A signed-up user gives the upload a valid token.
        TestBackend.signUp(context, "sessions-" + System.nanoTime());
        File audio = audioFile("call.wav");
        long id = session(audio);

        new SyncManager(context).syncSessions();
        // The row is marked in transit synchronously, before the answer arrives.
        assertEquals("1002", state(SESSIONS, id));
        TestBackend.idleUntil(() -> "1004".equals(state(SESSIONS, id)));

        // The server's session id is stored on the row and the local audio file is deleted.
        assertTrue(Integer.parseInt(column(SESSIONS, "_id=?", new String[]{String.valueOf(id)}, "srv_session_id")) > 0);
        assertFalse(audio.exists());
    }

    @Test
    public void sessionUpload_refusedSessionIsQueuedAgain() throws Exception {
        // With a rejected token the session returns to queued and its audio is kept for the next
        // try.
        AppUtils.setStringPreference(context, "appUserToken", "not-a-token");
        File audio = audioFile("refused.wav");
        long id = session(audio);

        new SyncManager(context).syncSessions();
        assertEquals("1002", state(SESSIONS, id));
        TestBackend.idleUntil(() -> "1001".equals(state(SESSIONS, id)));
        assertTrue(audio.exists());
    }

    @Test
    public void recordingUpload_deletesFileAndRowOnceStored() throws Exception {
        TestBackend.signUp(context, "recordings-" + System.nanoTime());
        // A recording needs a session the server knows, so one is sent first and its
        // srv_session_id is reused.
        long sessionId = session(audioFile("call.wav"));
        SyncManager syncManager = new SyncManager(context);
        syncManager.syncSessions();
        TestBackend.idleUntil(() -> "1004".equals(state(SESSIONS, sessionId)));
        String srvSessionId = column(SESSIONS, "_id=?", new String[]{String.valueOf(sessionId)}, "srv_session_id");

        File recording = audioFile("recording.wav");
        long id = insert(RECORDINGS, "file_path", recording.getAbsolutePath(),
                "srv_session_id", srvSessionId, "network_request_ID", 1001);
        syncManager.syncRecordings();
        // A stored recording's row is deleted, so its state reads as null.
        TestBackend.idleUntil(() -> state(RECORDINGS, id) == null);

        assertFalse(recording.exists());
        // lastRequestId ends as the session id sent with the recording.
        assertEquals(Integer.parseInt(srvSessionId), syncManager.lastRequestId);
    }

    @Test
    public void recordingUpload_refusedRecordingIsQueuedAgainAndKept() throws Exception {
        TestBackend.signUp(context, "refused-recordings-" + System.nanoTime());
        File recording = audioFile("recording.wav");
        // The test expects the backend to refuse this srv_session_id.
        long id = insert(RECORDINGS, "file_path", recording.getAbsolutePath(),
                "srv_session_id", 999999, "network_request_ID", 1001);

        // A file that is gone fails while the body is written, before anything is sent.
        long missing = insert(RECORDINGS, "file_path", new File(context.getFilesDir(), "gone.wav").getAbsolutePath(),
                "srv_session_id", 999999, "network_request_ID", 1001);

        new SyncManager(context).syncRecordings();
        assertEquals("1002", state(RECORDINGS, id));
        // Both the refused upload and the one whose file is gone must return to queued, and the
        // existing file is kept.
        TestBackend.idleUntil(() -> "1001".equals(state(RECORDINGS, id)) && "1001".equals(state(RECORDINGS, missing)));
        assertTrue(recording.exists());
    }
}

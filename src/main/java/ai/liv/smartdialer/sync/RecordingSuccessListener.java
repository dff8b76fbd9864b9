package ai.liv.smartdialer.sync;

import com.android.volley.Response;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**Success listener for call recordings*/
public final class RecordingSuccessListener implements Response.Listener<String> {

    final SyncManager owner;

    /**UUID for this request*/
    final String volleyId;

    /**The File instance for this recording*/
    final File recordingFile;

    /**
     * Constructor. Takes the [SyncManager] instance using this listener, audio call [File]
     * and the volleyId as params
     *
     * @param owner the SyncManager instance using this class
     * @param recordingFile the File instance for this recording
     * @param volleyId the volleyId sent with this request for tracking
     * */
    public RecordingSuccessListener(SyncManager owner, File recordingFile, String volleyId) {
        this.owner = owner;
        this.recordingFile = recordingFile;
        this.volleyId = volleyId;
    }

    @Override
    public final void onResponse(String response) {
        // The result arrives as a String, as handed over by RecordingUploadRequest, not as a
        // JSONObject.
        try {
            final JSONObject jsonObject = new JSONObject(response);
            JSONObject recording = jsonObject.getJSONObject("recording");
            // The order matters here. If recording or srv_session is missing, the exception skips
            // both deletes, so the local file and its row are kept.
            owner.lastRequestId = recording.getInt("srv_session");
            SyncManager.deleteFile(recordingFile.getAbsolutePath());
            owner.deleteRecording(volleyId);
        } catch (JSONException e) {
            LogManager.getInstance(owner.context)
                    .log(SyncManager.TAG, "JSONException: " + e.getMessage());
            e.printStackTrace();
        }

    }
}

package ai.liv.smartdialer.sync;

import ai.liv.livdialer.R;
import ai.liv.smartdialer.contentprovider.SmartDialerContentProvider;

import android.content.ContentValues;
import android.net.Uri;

import com.android.volley.Response;

import org.json.JSONObject;

/**Success listener for logs uploaded to server*/
final class LogSentListener implements Response.Listener<JSONObject> {

    final SyncManager owner;

    /**UUID for this request*/
    final String volleyId;

    /**
     * Constructor. Takes the [SyncManager] instance using this listener and the
     * volleyId as params
     *
     * @param owner the SyncManager instance using this class
     * @param volleyId the volleyId sent with this request for tracking
     * */
    LogSentListener(SyncManager owner, String volleyId) {
        this.owner = owner;
        this.volleyId = volleyId;
    }

    /**
     * Marks every logger row carrying this volleyId with 1004, which the next syncLogs deletes.
     * Rows whose volley_ID was already cleared by a timeout reset no longer match and stay as they
     * are.
     */
    @Override
    public final void onResponse(JSONObject response) {
        Uri baseUri = SmartDialerContentProvider.buildContentUri(
                owner.context.getResources().getString(R.string.provider));
        Uri.Builder uriBuilder = baseUri.buildUpon();
        uriBuilder.appendEncodedPath("logger/");
        ContentValues values = new ContentValues();
        values.put("network_request_ID", 1004);
        owner.context.getContentResolver().update(uriBuilder.build(),
                values, "volley_ID=?", new String[]{volleyId});
    }
}

package ai.liv.smartdialer.sync;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Request for log batches; it sends the same Authorization header as SessionRequest.
 */
final class LoggerRequest extends JsonObjectRequest {

    final SyncManager owner;

    /**
     * Constructor. Takes the various params required for the network call and
     * passes them to the parent constructor
     *
     * @param owner the SyncManager instance using this class
     * @param url the url to which this request will be sent
     * @param jsonObject the json object to be sent to the server
     * @param listener the listener to be called in case of success
     * @param errorListener the listener to be called in case of an error
     * */
    LoggerRequest(SyncManager owner, String url, JSONObject jsonObject,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, jsonObject, listener, errorListener);
        this.owner = owner;
    }

    /**
     * The token is read on each call rather than at construction, so the current appUserToken is
     * sent.
     */
    @Override
    public final Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        String token = AppUtils.getStringPreference(owner.context, "appUserToken", "");
        headers.put("Authorization", "Token " + token);
        return headers;
    }

}

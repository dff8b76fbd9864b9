package ai.liv.smartdialer.sync;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**Custom request for recording upload. Sends a multipart body with the auth header*/
public final class RecordingUploadRequest extends Request<String> {

    //multipart body holding the audio file and the params
    private MultipartEntity mMultipartEntity = new MultipartEntity();
    private final Response.Listener<String> listener;
    private final Response.ErrorListener errorListener;
    private final File file;
    private final HashMap<String, String> params;
    private final String token;

    /**
     * The String result is passed straight on to the listener.
     */
    @Override
    protected final void deliverResponse(String response) {
        listener.onResponse(response);
    }

    /**
     * Constructor. Takes the various params required for the network call and
     * passes them the parent constructor of [Request] and assigns them to local
     * variables, also creates multipart entity for file upload
     *
     * @param url the url to which this request will be sent
     * @param listener the listener to be called in case of success
     * @param errorListener the listener to be called in case of an error
     * @param file the audio file to be sent to the server
     * @param params the params to be sent with the request
     * @param token the token sent in the Authorization header
     * */
    public RecordingUploadRequest(String url, Response.Listener<String> listener,
            Response.ErrorListener errorListener, File file, HashMap<String, String> params, String token) {
        // The multipart body is built once here. FileBody reads the file only when getBody() writes
        // the entity.
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.errorListener = errorListener;
        this.file = file;
        this.params = params;
        this.token = token;

        //our file to upload to server
        mMultipartEntity.addPart("audio_file", new FileBody(file));

        //adding extra params
        try {
            //putting all the params passed in params variable
            for (String key : this.params.keySet()) {
                // If a StringBody throws, the error listener is called from inside the
                // constructor, and keys not yet added are left out of the body.
                mMultipartEntity.addPart(key, new StringBody(this.params.get(key)));
            }
        } catch (UnsupportedEncodingException uee) {
            errorListener.onErrorResponse(new VolleyError("UnsupportedEncodingException"));
            VolleyLog.e("UnsupportedEncodingException");
        }
    }

    //For setting Content Type of the Request
    @Override
    public final String getBodyContentType() {
        // The type comes from the same entity that getBody() writes, so the multipart boundary in
        // the header matches the body.
        return mMultipartEntity.getContentType().getValue();
    }

    //For Creating the data to be send
    @Override
    public final byte[] getBody() {
        // The whole body, recording included, is buffered in memory.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            mMultipartEntity.writeTo(bos);
        } catch (IOException e) {
            errorListener.onErrorResponse(
                    new VolleyError("IOException writing to ByteArrayOutputStream"));
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
            // After a write failure the bytes written so far are still returned.
            cancel();
        }
        return bos.toByteArray();
    }

    @Override
    public final Map<String, String> getHeaders() {
        // Unlike SessionRequest, the token is fixed when the request is built.
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Token " + token);
        return headers;
    }

    @Override
    protected final Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // The charset name comes from response.headers, with ISO-8859-1 passed alongside. If
            // that name is unsupported, new String falls back to the platform default charset.
            parsed = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, "ISO-8859-1"));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }
}

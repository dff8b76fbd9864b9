// Stand-in for the shrunken JsonObjectRequest: posts a JSONObject body, or GETs with a String one,
// and delivers the response as a JSONObject.
package com.a.a.a;

import com.a.a.n;
import com.a.a.q;
import com.a.a.u;
import com.a.a.v;
import com.a.a.w;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class m extends q<JSONObject> {
    private final w<JSONObject> listener;
    private final String body;

    public m(String url, JSONObject body, w<JSONObject> listener, v errorListener) {
        this(1, url, body.toString(), listener, errorListener);
    }

    public m(String url, String body, w<JSONObject> listener, v errorListener) {
        this(0, url, body, listener, errorListener);
    }

    private m(int method, String url, String body, w<JSONObject> listener, v errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.body = body;
    }

    @Override
    protected void a(JSONObject response) {
        listener.a(response);
    }

    @Override
    protected u<JSONObject> a(n response) {
        try {
            String json = new String(response.b, i.a(response.c, "utf-8"));
            return u.a(new JSONObject(json), i.a(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            // Volley's dispatcher delivers this to the error listener.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String b() {
        return "application/json; charset=utf-8";
    }

    @Override
    public byte[] c() {
        return body.getBytes(StandardCharsets.UTF_8);
    }
}

// Stand-in for the shrunken Volley Request: the shrunken members hand on to Volley's own.
// l is the retry policy that the queue applies; j_2 set while the body is written cancels the request.
package com.a.a;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.util.Collections;
import java.util.Map;

public abstract class q<T> extends Request<T> {
    public f l;
    public boolean j_2;

    public q(int method, String url, v errorListener) {
        super(method, url, errorListener);
    }

    protected abstract void a(T response);

    protected abstract u<T> a(n response);

    public Map<String, String> a() {
        return Collections.emptyMap();
    }

    public String b() {
        return super.getBodyContentType();
    }

    public byte[] c() {
        return null;
    }

    @Override
    protected final void deliverResponse(T response) {
        a(response);
    }

    @Override
    protected final Response<T> parseNetworkResponse(NetworkResponse response) {
        return a(new n(response)).a;
    }

    @Override
    public final Map<String, String> getHeaders() {
        return a();
    }

    @Override
    public final String getBodyContentType() {
        return b();
    }

    @Override
    public final byte[] getBody() {
        byte[] body = c();
        if (j_2) {
            cancel();
        }
        return body;
    }
}

// Stand-in for the shrunken Volley response listener (Response.Listener); hands on to Volley.
package com.a.a;

import com.android.volley.Response;

public interface w<T> extends Response.Listener<T> {
    void a(T response);

    @Override
    default void onResponse(T response) {
        a(response);
    }
}

// Stand-in for the shrunken Volley Response: u.a(result, cacheEntry) is a parsed success.
package com.a.a;

import com.android.volley.Cache;
import com.android.volley.Response;

public final class u<T> {
    final Response<T> a;

    private u(Response<T> response) {
        a = response;
    }

    public static <T> u<T> a(T result, Cache.Entry cacheEntry) {
        return new u<>(Response.success(result, cacheEntry));
    }
}

// Stand-in for the shrunken Volley RequestQueue: a(q) adds a request with its retry policy l.
package com.a.a;

import com.android.volley.RequestQueue;

public final class t {
    private final RequestQueue queue;

    public t(RequestQueue queue) {
        this.queue = queue;
    }

    public void a(q<?> request) {
        if (request.l != null) {
            request.setRetryPolicy(request.l);
        }
        queue.add(request);
    }
}

// Stand-in for the shrunken DefaultRetryPolicy: f(timeoutMs, retries).
package com.a.a;

import com.android.volley.DefaultRetryPolicy;

public final class f extends DefaultRetryPolicy {
    public f(int timeoutMs, int retries) {
        super(timeoutMs, retries, DEFAULT_BACKOFF_MULT);
    }
}

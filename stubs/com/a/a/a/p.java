// Stand-in for the shrunken Volley toolbox entry point: a(Context) makes a started queue.
package com.a.a.a;

import android.content.Context;

import com.a.a.t;
import com.android.volley.toolbox.Volley;

public final class p {
    private p() {
    }

    public static t a(Context context) {
        return new t(Volley.newRequestQueue(context));
    }
}

// Stand-in for the shrunken VolleyLog: b logs at debug level, c at error level.
package com.a.a;

import com.android.volley.VolleyLog;

public final class ac {
    private ac() {
    }

    public static void b(String format, Object... args) {
        VolleyLog.d(format, args);
    }

    public static void c(String format, Object... args) {
        VolleyLog.e(format, args);
    }
}

// Stand-in for the shrunken VolleyError: field a is the server's response, or null.
package com.a.a;

import com.android.volley.VolleyError;

public class ab extends VolleyError {
    public final n a;

    public ab(String message) {
        super(message);
        a = null;
    }

    ab(VolleyError error) {
        super(error.getMessage(), error.getCause());
        a = error.networkResponse == null ? null : new n(error.networkResponse);
    }
}

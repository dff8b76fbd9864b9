// Stand-in for the shrunken HttpHeaderParser: the response's charset and its cache entry.
package com.a.a.a;

import com.a.a.n;
import com.android.volley.Cache;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

public final class i {
    private i() {
    }

    public static String a(Map<String, String> headers, String defaultCharset) {
        return HttpHeaderParser.parseCharset(headers, defaultCharset);
    }

    public static Cache.Entry a(n response) {
        return HttpHeaderParser.parseCacheHeaders(response);
    }
}

// Stand-in for the shrunken NetworkResponse: a the status code, b the body, c the headers.
package com.a.a;

import com.android.volley.NetworkResponse;

import java.util.Map;

public class n extends NetworkResponse {
    public final int a;
    public final byte[] b;
    public final Map<String, String> c;

    n(NetworkResponse response) {
        super(response.statusCode, response.data, response.headers, response.notModified, response.networkTimeMs);
        a = statusCode;
        b = data;
        c = headers;
    }
}

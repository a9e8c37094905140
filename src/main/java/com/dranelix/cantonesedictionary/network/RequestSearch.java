/*
 * Volley request for the lookup page of a single character. The character is Big5 percent-encoded
 * onto the search URL, and the response bytes are decoded as Big5. The text goes to the success
 * listener; errors go to the error listener passed to the superclass.
 */
package com.dranelix.cantonesedictionary.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RequestSearch extends Request {

    private static final String searchUrl = "http://humanum.arts.cuhk.edu.hk/Lexis/lexi-can/search.php?q=";

    private final Response.Listener<String> successListener;

    public RequestSearch(int method, char word, Response.ErrorListener listener, Response.Listener<String> successListener) throws UnsupportedEncodingException {
        // A char holds one UTF-16 unit, so a character outside the Basic Multilingual Plane cannot
        // be passed here.
        super(method, searchUrl + URLEncoder.encode(Character.toString(word), "big5"), listener);
        this.successListener = successListener;
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {
        try {
            String html = new String(response.data, "big5");
            return Response.success(html, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(Object o) {
        String html = (String) o;
        // Called on the main thread, where Volley delivers results; in CUHKVolley this listener is
        // SearchResponse.
        successListener.onResponse(html);
    }

    @Override
    public int compareTo(Object another) {
        return 0;
    }
}

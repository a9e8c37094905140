/*
 * Volley request for the homophone page of one pronunciation. The initial, final and tone go into
 * the query string as three parameters. The response bytes are decoded as Big5 and handed to the
 * success listener as a String. Failures reach the error listener given to the superclass.
 */
package com.dranelix.cantonesedictionary.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RequestHomophones extends Request {

    private static final String searchUrl = "http://humanum.arts.cuhk.edu.hk/Lexis/lexi-can/pho-rel.php?";

    private final Response.Listener<String> successListener;

    public RequestHomophones(int method, String initials, String finals, String tones, Response.ErrorListener listener, Response.Listener<String> successListener) throws UnsupportedEncodingException {
        // Each part is percent-encoded in Big5, matching the decoding of the response; an
        // unsupported charset throws from the constructor.
        super(method, searchUrl+"s1="+ URLEncoder.encode(initials,"big5")+"&s2="+URLEncoder.encode(finals,"big5")+"&s3="+URLEncoder.encode(tones,"big5"), listener);
        this.successListener = successListener;
    }


    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {
        try {
            // parseNetworkResponse runs on a Volley worker thread, so decoding happens off the
            // main thread.
            String html = new String(response.data, "big5");
            return Response.success(html, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(Object o) {
        String html = (String) o;
        successListener.onResponse(html);
    }

    @Override
    public int compareTo(Object another) {
        return 0;
    }
}

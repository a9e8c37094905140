/*
 * Downloads a pronunciation's WAV file, named after the phonic string, and saves it under the
 * app's external cache directory. The file is written in parseNetworkResponse on Volley's worker
 * thread. The success listener then receives the saved file's path, so the caller works from disk
 * rather than from the bytes. Write errors become Volley errors and reach the error listener.
 */
package com.dranelix.cantonesedictionary.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class RequestVoice extends Request {

    public static final String url = "http://humanum.arts.cuhk.edu.hk/Lexis/lexi-can/sound/";
    private final String filename;
    private final Context context;
    private final Response.Listener<String> successListener;

    public RequestVoice(int method, String phonic, Context context, Response.ErrorListener listener, Response.Listener<String> successListener) {
        // Example: phonic "ngo5" requests ngo5.wav from the sound folder and saves it locally as
        // ngo5.wav.
        super(method, url + phonic + ".wav", listener);
        this.context = context;
        this.filename = phonic + ".wav";
        this.successListener = successListener;
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {
        File f = new File(getStorageDir(), filename);
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f))) {
            bos.write(response.data);
            bos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Opening the file failed, so nothing was written and there is nothing to remove.
            return Response.error(new VolleyError(e));
        } catch (IOException e) {
            e.printStackTrace();
            // A partly written file would otherwise be played from the cache later.
            f.delete();
            return Response.error(new VolleyError(e));
        }
        // The File is the parsed result; deliverResponse turns it into a path string.
        return Response.success(f, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(Object o) {
        successListener.onResponse(((File) o).getPath());
    }


    @Override
    public int compareTo(Object another) {
        return 0;
    }

    public File getStorageDir() {
        File file = new File(context.getExternalCacheDir().getPath());
        // mkdirs also returns false when the directory already exists, so this log line by itself
        // does not show a failure.
        if (!file.mkdirs())
            Log.e("dictionary", "Directory not created");
        return file;
    }


}

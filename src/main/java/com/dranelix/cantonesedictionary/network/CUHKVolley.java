/*
 * Drives the network lookup for a SearchQuery over one Volley request queue. search queues a page
 * request for the query's character. Its listener parses the page into the query's result, then
 * queues a homophone request for each parsed pronunciation, each with its own listener bound to
 * that Phonic. Those listeners write into the shared Phonic objects and set their fetched flags.
 * The callback receives the query once the last flag is set.
 */
package com.dranelix.cantonesedictionary.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dranelix.cantonesedictionary.data.model.Phonic;
import com.dranelix.cantonesedictionary.data.model.SearchQuery;
import com.dranelix.cantonesedictionary.data.model.SearchResult;

import java.io.UnsupportedEncodingException;

/**
 * Looks up a character, then sends one homophone request per pronunciation, and calls back once
 * they have all arrived. Each request's own response object also takes its error, so that a failed
 * request counts as an empty page and the callback still fires.
 */
public class CUHKVolley implements Response.ErrorListener {

    private final SearchCallback callback;
    private RequestQueue queue;

    public CUHKVolley(Context context, SearchCallback callback) {
        // Each instance owns its own queue, which newRequestQueue starts.
        queue = Volley.newRequestQueue(context);
        this.callback = callback;
    }

    public void search(SearchQuery query){
        try {
            SearchResponse response = new SearchResponse(query);
            // The same SearchResponse is passed as both error and success listener; this is how a
            // failed page falls back to onResponse("").
            RequestSearch reqSearch = new RequestSearch(Request.Method.GET, query.getCharacter(), response, response);
            queue.add(reqSearch);

        } catch (UnsupportedEncodingException e) {
            // Only printed; no request is queued in this case.
            e.printStackTrace();
        }
    }

    /**
     * Stops the request queue's threads; called when the screen that made this is destroyed.
     */
    public void stop() {
        queue.stop();
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {

    }

    private class SearchResponse implements Response.Listener<String>, Response.ErrorListener {

        private final SearchQuery query;

        public SearchResponse(SearchQuery query) {
            this.query = query;
        }

        @Override
        public void onResponse(String html) {
            // The result is stored on the query before any homophone request goes out, because
            // HomophoneResponse reads it back through query.getResult().
            query.setResult(new SearchResult(html));
            try {
                if (query.getResult().getPhonics().size()==0){
                    // With no pronunciations there is nothing to wait for, so the callback fires
                    // at once.
                    callback.onSearchResponse(query);
                }
                //a character can have more than one pronunciation, therefore multiple homophones
                else {
                    for (Phonic phonic : query.getResult().getPhonics()){
                        HomophoneResponse response = new HomophoneResponse(query, phonic);
                        RequestHomophones reqHomophones = new RequestHomophones(Request.Method.GET,phonic.initials,phonic.finals,phonic.tones,response,response);
                        queue.add(reqHomophones);
                    }

                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            onResponse("");
        }
    }

    private class HomophoneResponse implements Response.Listener<String>, Response.ErrorListener {


        private final SearchQuery query;
        private final Phonic phonic;

        public HomophoneResponse(SearchQuery query, Phonic phonic) {
            this.query = query;
            this.phonic = phonic;
        }

        @Override
        public void onResponse(String html) {
            phonic.parseHomophonesResult(html);
            phonic.fetched = true;
            // Volley delivers responses on the main thread one at a time, so these checks run in
            // sequence, and the callback fires on the response that sets the last flag. Example:
            // with two pronunciations, the first response finds one flag still false and returns;
            // the second finds both true and calls back.
            if (query.getResult().isAllPhonicsFetched()){
                callback.onSearchResponse(query);
            }
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // A failed homophone request parses an empty page. This leaves an empty homophone set
            // but still sets fetched, so one failure cannot hold back the callback.
            onResponse("");
        }
    }

    public interface SearchCallback {
        void onSearchResponse(SearchQuery query);
        void onPhonicResponse(SearchQuery query, Phonic phonic);
    }




}

/*
 * Cantonese dictionary screen that turns a search into one lookup per Chinese character and plays
 * spoken clips. A submitted query is reduced to Chinese characters. Each character becomes a
 * SearchQuery that is sent through cuhkVolley and shown in the horizontal character strip. When a
 * lookup answers, onSearchResponse marks it done and, if it is the selected character, feeds its
 * result to the phonics list. Submitted strings go into the history store, which drives the search
 * box's suggestion dropdown. Voice clips are played from the external cache or fetched with
 * RequestVoice on a Volley queue, then played under transient audio focus; onDestroy cancels the
 * queue before releasing the player.
 */
package com.dranelix.cantonesedictionary.presentation.activity;

import android.content.Context;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dranelix.cantonesedictionary.R;
import com.dranelix.cantonesedictionary.data.dbhelper.SearchHistoryDbHelper;
import com.dranelix.cantonesedictionary.data.model.Phonic;
import com.dranelix.cantonesedictionary.data.model.SearchHistory;
import com.dranelix.cantonesedictionary.data.model.SearchQuery;
import com.dranelix.cantonesedictionary.data.model.SearchResult;
import com.dranelix.cantonesedictionary.helper.StringHelper;
import com.dranelix.cantonesedictionary.network.CUHKVolley;
import com.dranelix.cantonesedictionary.network.RequestVoice;
import com.dranelix.cantonesedictionary.presentation.adapter.CharAdapter;
import com.dranelix.cantonesedictionary.presentation.adapter.PhonicsAdapter;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements CUHKVolley.SearchCallback, PhonicsAdapter.AdapterCallback, Response.ErrorListener, CharAdapter.AdapterCallback {

    @InjectView(R.id.main_container)
    public RelativeLayout main_container;
    @InjectView(R.id.char_list)
    public RecyclerView char_list;
    @InjectView(R.id.result_list)
    public RecyclerView result_list;
    @InjectView(R.id.progress_bar)
    public ProgressBar progress_bar;
    @InjectView(R.id.empty_placeholder)
    public TextView empty_placeholder;
    @InjectView(R.id.toolbar)
    public Toolbar toolbar;
    private PhonicsAdapter phonicAdapter;
    private CharAdapter charAdapter;
    /**
     * Passed to CharAdapter in initUi and afterwards only cleared and refilled in place, never
     * reassigned.
     */
    private ArrayList<SearchQuery> queries;
    private CUHKVolley cuhkVolley;
    private SearchHistoryDbHelper searchHistoryDbHelper;
    private SearchView searchView;
    private CursorAdapter suggestionAdapter;
    /**
     * Rows last loaded by populateAdapter; onSuggestionClick indexes it by dropdown position,
     * which matches because cursor row i holds history entry i.
     */
    private ArrayList<SearchHistory> history;
    /**
     * Makes a nested populateAdapter call return at once while one is running; it is reset in a
     * finally block so an exception cannot leave it set.
     */
    private boolean populating = false;
    private Context themeContext;
    private RequestQueue queue;
    /**
     * One player reused for every clip: reset before each clip and after each ends, released only
     * in onDestroy.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Stays null until the first playVoice call that finds the volume above zero, which is why
     * stopPlayVoice checks it.
     */
    private AudioManager audioManager;
    // Focus is abandoned with the same listener that requested it, or it is not released.
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        // Focus changes are ignored, so a clip keeps playing if focus is taken away.
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity serves as both the context and the SearchCallback that receives
        // onSearchResponse.
        cuhkVolley = new CUHKVolley(this, this);
        queue = Volley.newRequestQueue(this);
        queries = new ArrayList<>();
        searchHistoryDbHelper = SearchHistoryDbHelper.getInstance(this);
        initUi();
    }

    private void initUi() {
        setContentView(R.layout.activity_main);
        // Must follow setContentView so the six annotated fields resolve against the inflated
        // layout; every line below uses them.
        ButterKnife.inject(this);
        // toolbar
        toolbar.setTitle(getString(R.string.app_title));
        setSupportActionBar(toolbar);
        themeContext = getSupportActionBar().getThemedContext();
        // progressbar
        progress_bar.setVisibility(View.GONE);
        // characters list
        LinearLayoutManager charLlm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        char_list.setLayoutManager(charLlm);
        charAdapter = new CharAdapter(this, queries);
        char_list.setAdapter(charAdapter);
        // phonics list
        LinearLayoutManager resultLlm = new LinearLayoutManager(this);
        result_list.setLayoutManager(resultLlm);
        phonicAdapter = new PhonicsAdapter(this);
        // An empty result gives the phonics adapter something to bind before any search has run.
        phonicAdapter.setResult(new SearchResult());
        result_list.setAdapter(phonicAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // set searchview
        MenuItem searchViewItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchViewItem);
        // Opens the search box as soon as the menu exists; setUpSearchView needs searchView
        // assigned first.
        searchViewItem.expandActionView();
        setUpSearchView();
        return true;
    }

    private void setUpSearchView() {
        searchView.setQueryRefinementEnabled(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String text) {
                // Example: if the filtered string is "你好", two queries are created in order, two
                // searches start, the first character is selected and the string is saved to
                // history. Input with no Chinese characters changes nothing.
                if (!text.isEmpty()) {
                    String zhQuery = StringHelper.getChineseCharsOnly(text);
                    if (!zhQuery.isEmpty()) {
                        queries.clear();
                        for (int i = 0; i < zhQuery.length(); i++) {
                            SearchQuery query = new SearchQuery(zhQuery.charAt(i));
                            queries.add(query);
                            cuhkVolley.search(query);
                            searchView.clearFocus();
                        }
                        // Index 0 always exists here, because zhQuery is non-empty and adds one
                        // query per character.
                        charAdapter.setSelectedQuery(queries.get(0));
                        charAdapter.notifyDataSetChanged();
                        // Shown once per submit; the first onSearchResponse hides it, even if
                        // other characters are still pending.
                        progress_bar.setVisibility(View.VISIBLE);
                        empty_placeholder.setVisibility(View.GONE);
                        try {
                            searchHistoryDbHelper.setOne(new SearchHistory(zhQuery));
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Returning true consumes the submit, so SearchView does not run its own default
                // search action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Rebuilds the suggestions from history on every keystroke, filtered by the
                // current text.
                populateAdapter();
                return false;
            }
        });
        // suggestion adapter
        suggestionAdapter = new SimpleCursorAdapter(this,
                R.layout.list_item_suggestion,
                null,
                new String[]{"_id", "searchString"},
                new int[]{R.id.text_view_suggestion, R.id.text_view_suggestion}, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        searchView.setSuggestionsAdapter(suggestionAdapter);
        searchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {

            @Override
            public boolean onSuggestionSelect(int position) {
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {
                // Passing true submits the query as well, so choosing a suggestion runs the full
                // search through onQueryTextSubmit.
                searchView.setQuery(history.get(position).getQueryString(), true);
                return true;
            }
        });
        // auto show the dropdown on open
        int autoCompleteTextViewID = getResources().getIdentifier("search_src_text", "id", getPackageName());
        AutoCompleteTextView searchAutoCompleteTextView = (AutoCompleteTextView) searchView.findViewById(autoCompleteTextViewID);
        if (searchAutoCompleteTextView != null) {
            searchAutoCompleteTextView.setThreshold(0);
        }
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                populateAdapter();
            }
        });
    }

    private void populateAdapter() {
        if (!populating) {
            populating = true;
            try {
                MatrixCursor c = new MatrixCursor(new String[]{"_id", "searchString"});
                // Passes a limit of 50 and the current query text; the result replaces history so
                // click positions line up with the new rows.
                history = searchHistoryDbHelper.getRecent(50, searchView.getQuery().toString());
                for (int i = 0; i < history.size(); i++) {
                    // The row id is the list index; SimpleCursorAdapter requires the "_id" column
                    // to be present.
                    c.addRow(new Object[]{i, history.get(i).getQueryString()});
                }
                // changeCursor also closes the cursor it replaces.
                suggestionAdapter.changeCursor(c);
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                populating = false;
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_clear_clear_history:
                clearHistory();
                break;
        }
        // Every item, including the clear action, still goes through the superclass.
        return super.onOptionsItemSelected(item);
    }

    private void clearHistory() {
        try {
            // The toast appears only if clearing succeeds; a failure is only logged. Open
            // suggestions keep their old rows until populateAdapter runs again.
            searchHistoryDbHelper.clearAll();
            Toast.makeText(this, getString(R.string.clear_history_success), Toast.LENGTH_SHORT).show();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSearchResponse(SearchQuery query) {
        // Any query's response hides the spinner, not only the last one still pending.
        progress_bar.setVisibility(View.GONE);
        query.setInProgress(false);
        charAdapter.notifyItemChanged(query);
        // Compared by identity, so only the exact selected SearchQuery object refreshes the
        // phonics list; other responses update only their cell in the strip.
        if (charAdapter.getSelectedQuery() == query) {
            phonicAdapter.setResult(query.getResult());
            phonicAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPhonicResponse(SearchQuery query, Phonic phonic) {

    }

    @Override
    public void onClick_voiceBtn(Phonic phonic) {
        // Cached clips live at <externalCacheDir>/<phonics>.wav, where RequestVoice saves them, and
        // are played without a request.
        String path = getExternalCacheDir().getPath() + "/" + phonic.getPhonics() + ".wav";
        File wav = new File(path);
        if (wav.exists()) {
            playVoice(path);
        } else {
            // The response string is used as the path of the saved clip. Failures go to
            // onErrorResponse on this activity.
            RequestVoice req = new RequestVoice(Request.Method.GET, phonic.getPhonics(), this, this, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    playVoice(response);
                }
            });
            // The tag lets onDestroy cancel this request with cancelAll(this).
            req.setTag(this);
            queue.add(req);
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // String.valueOf turns a null error message into the text "null" before logging.
        Log.d("error", String.valueOf(volleyError.getMessage()));
    }

    public void playVoice(final String path) {
        int volume = ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
        // With the music stream muted, no focus is requested and the player is only reset.
        if (volume == 0) {
            stopPlayVoice();
        } else {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Focus is transient; if it is not granted, nothing plays and no error is reported.
            int result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                // Start playback.
                try {
                    // Reset returns the player to the idle state that setDataSource needs,
                    // whatever state the previous clip left it in.
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(path);
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            stopPlayVoice();
                        }
                    });
                    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                            // Returning true marks the error as handled, so OnCompletionListener
                            // does not fire; the player is reset and focus released here instead.
                            stopPlayVoice();
                            return true;
                        }
                    });
                    // prepare runs synchronously on the calling thread before start; any exception
                    // from these steps is only printed.
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shared end point for completion, error and muted volume: it readies the player for the next
     * clip and gives up focus if focus was ever requested.
     */
    private void stopPlayVoice() {
        mediaPlayer.reset();
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
    }

    @Override
    protected void onDestroy() {
        // Voice requests still pending are cancelled so that none reaches the released player.
        queue.cancelAll(this);
        // Stops the voice queue after its pending requests are cancelled; the lookup client is
        // stopped next, and the player is released before the superclass teardown.
        queue.stop();
        cuhkVolley.stop();
        mediaPlayer.release();
        super.onDestroy();
    }

    @Override
    public void onClick_item(SearchQuery query) {
        // Selects the tapped character and shows its current result, which may still be empty
        // while its lookup is pending.
        charAdapter.setSelectedQuery(query);
        charAdapter.notifyDataSetChanged();
        phonicAdapter.setResult(query.getResult());
        phonicAdapter.notifyDataSetChanged();
    }
}

/*
 * The DictionarySite server is a static field, created once when the class first loads and shared
 * by every test and every Screen in the JVM, while each Screen builds its own MainActivity.
 * Lookups run in the background, so search and waitFor alternate draining the main looper with
 * short sleeps until a condition holds. row and cards flatten the two RecyclerViews into strings,
 * with "" for hidden views, so tests can compare whole lists.
 */
package com.dranelix.cantonesedictionary;

import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.TextView;

import com.dranelix.cantonesedictionary.presentation.activity.MainActivity;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import dictionarysite.DictionarySite;

import static org.robolectric.Shadows.shadowOf;

/**
 * Used by the tests and the start command: runs the stand-in dictionary site and points the app at
 * it with the JDK's proxy settings, has Robolectric start MainActivity from the manifest, and
 * works and reads the main screen as a user would.
 */
public class Screen {

    /**
     * Touching site, as CUHKVolleyTest does, is enough to start the server and set the proxy
     * before any request goes out.
     */
    public static final DictionarySite site = startSite();
    /**
     * setup() takes the activity through create, start and resume before it is returned.
     */
    public final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    private static DictionarySite startSite() {
        try {
            DictionarySite site = new DictionarySite();
            // With http.proxyHost and http.proxyPort set, the JDK's URL connections send
            // plain-http requests to this server whatever host the URL names, and the server then
            // matches on the end of the path.
            System.setProperty("http.proxyHost", site.getAddress().getHostString());
            System.setProperty("http.proxyPort", String.valueOf(site.getAddress().getPort()));
            return site;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public SearchView searchView() {
        return (SearchView) MenuItemCompat.getActionView(activity.toolbar.getMenu().findItem(R.id.action_search));
    }

    /** Submits the text in the search field and waits until every character in the row shows. */
    public void search(String text) {
        searchView().setQuery(text, true);
        // The wait ends once the row has at least one item and none shows a spinner. Text with no
        // Chinese character leaves the row empty, so the wait then runs the full timeout.
        waitFor(() -> {
            List<String> row = row();
            return !row.isEmpty() && !row.contains("");
        });
    }

    /** Runs the main looper until the condition holds (10 s at most), then lets the lists lay out. */
    public static void waitFor(BooleanSupplier condition) {
        // The loop stops after 10 s without failing, so a timed-out wait shows up as a failed
        // assertion in the caller.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // idle() runs only tasks that are already due; the 10 ms sleep lets background threads
            // post more before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A final 100 ms of looper time lets layout and delayed tasks run before the caller reads
        // the views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The character row: each character, or "" while its spinner shows. */
    public List<String> row() {
        List<String> row = new ArrayList<>();
        for (View item : children(activity.char_list)) row.add(text(item, R.id.search_char));
        return row;
    }

    /** Each reading card: reading | homophones | words or explanation, and the 異讀 marker if shown. */
    public List<String> cards() {
        List<String> cards = new ArrayList<>();
        for (View card : children(activity.result_list)) {
            // The three detail views are joined with no separator, so a card that shows only its
            // words reads, for example, "hou3 | 好 耗 | 愛好 好學".
            cards.add(text(card, R.id.phonic) + " | " + text(card, R.id.homophones) + " | " + text(card, R.id.words_container)
                    + text(card, R.id.explanation_container) + text(card, R.id.wrong_phonic));
        }
        return cards;
    }

    /** The list's item views, once it has laid out. */
    public static List<View> children(RecyclerView list) {
        // Only laid-out item views are counted, not every adapter item, so an item that has not
        // been laid out is not listed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<View> children = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) children.add(list.getChildAt(i));
        return children;
    }

    /** The text of a shown view, or of the shown TextView inside a shown container; "" if hidden. */
    private static String text(View parent, int id) {
        View view = parent.findViewById(id);
        if (view.getVisibility() != View.VISIBLE) return "";
        // The id must name a TextView or a ViewGroup whose first child is a TextView; anything
        // else fails the cast.
        if (!(view instanceof TextView)) view = ((android.view.ViewGroup) view).getChildAt(0);
        return ((TextView) view).getText().toString();
    }
}

/*
 * Drives MainActivity through Screen against the DictionarySite server that all tests share,
 * comparing the character row and reading cards as lists of strings. Each test builds a fresh
 * Screen, but the server and its request log outlive it, so request counts are compared before and
 * after a step rather than read as totals. Lookups run in the background, so each step waits
 * through Screen.search or Screen.waitFor before reading the screen.
 */
package com.dranelix.cantonesedictionary;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.dranelix.cantonesedictionary.network.RequestVoice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTheEmptyMainScreenWithTheSearchFieldOpen() {
        Screen screen = new Screen();
        assertEquals(screen.activity.getString(R.string.app_title), screen.activity.toolbar.getTitle().toString());
        assertFalse(screen.searchView().isIconified());
        assertEquals(View.VISIBLE, screen.activity.empty_placeholder.getVisibility());
        assertEquals(Collections.emptyList(), screen.row());
        assertEquals(Collections.emptyList(), screen.cards());
    }

    @Test
    public void lookingUpTwoCharactersShowsBothAndTheFirstsCardsThenTappingTheSecondSwitches() {
        Screen screen = new Screen();
        // The letter, comma, space and exclamation mark produce no row entry, while 好 and 們 appear
        // in input order.
        screen.search("a好, 們!");
        assertEquals(Arrays.asList("好", "們"), screen.row());
        assertEquals(View.GONE, screen.activity.empty_placeholder.getVisibility());
        // Only the first character's readings are shown after a search: 好 has two, hou2 with
        // example words and hou3 with homophones 好 and 耗.
        assertEquals(Arrays.asList("hou2 | 好 | 好人 好彩", "hou3 | 好 耗 | 愛好 好學"), screen.cards());

        List<View> row = Screen.children(screen.activity.char_list);
        // Tapping the second row item swaps the cards to 們's single reading and marks the
        // selection by colour: black for the tapped item, darker gray for the other.
        row.get(1).performClick();
        assertEquals(Collections.singletonList("mun4 | 們 門 | 詞尾"), screen.cards());
        assertEquals(Color.BLACK, ((TextView) row.get(1).findViewById(R.id.search_char)).getCurrentTextColor());
        assertEquals(screen.activity.getColor(android.R.color.darker_gray),
                ((TextView) row.get(0).findViewById(R.id.search_char)).getCurrentTextColor());
    }

    @Test
    public void whileTheSiteDoesNotAnswerRowsTakeNoTapsThenALookupThatFailsEndsWithNoReadings() throws IOException {
        Screen screen = new Screen();
        screen.search("好們");
        List<String> cards = screen.cards();
        // A loopback socket that listens but never accepts: connections queue in its backlog and
        // no HTTP answer comes, so lookups routed through it stay in progress while it is open.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            screen.searchView().setQuery("我你", true);
            // While both lookups are pending, each row item shows its spinner (""), and a tap must
            // leave the previous search's cards in place.
            for (View item : Screen.children(screen.activity.char_list)) {
                item.performClick();
                assertEquals(Arrays.asList("", ""), screen.row());
                assertEquals(cards, screen.cards());
            }
        } finally {
            // Points the proxy back at the shared server so later requests and tests reach it
            // again.
            System.setProperty("http.proxyPort", String.valueOf(Screen.site.getAddress().getPort()));
        }
        // Once the silent socket has closed, the held lookups end; the row then shows both
        // characters, but there are no readings to show.
        Screen.waitFor(() -> !screen.row().contains(""));
        assertEquals(Arrays.asList("我", "你"), screen.row());
        assertEquals(Collections.emptyList(), screen.cards());
    }

    @Test
    public void textWithNoChineseCharacterStartsNoLookup() throws InterruptedException {
        Screen screen = new Screen();
        // The request log is shared with earlier tests, so the count is taken now and compared
        // afterwards.
        int requests = Screen.site.requests.size();
        screen.searchView().setQuery("hello, 123", true);
        // Gives any background request time to reach the server before the count is checked.
        // Screen.search is not used because an empty row would never satisfy its wait.
        Thread.sleep(200);
        assertEquals(Collections.emptyList(), screen.row());
        assertEquals(requests, Screen.site.requests.size());
        assertEquals(View.VISIBLE, screen.activity.empty_placeholder.getVisibility());
    }

    @Test
    public void tappingAVoiceButtonFetchesTheReadingOnceThenPlaysItFromTheCacheUnlessMuted() throws IOException {
        final List<MediaPlayer> players = new ArrayList<>();
        // Records every MediaPlayer as it is created; the first one, made while the activity is
        // set up, is the player the test then watches.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Screen screen = new Screen();
        ShadowMediaPlayer player = shadowOf(players.get(0));
        AudioManager audio = (AudioManager) screen.activity.getSystemService(Context.AUDIO_SERVICE);
        // A non-zero music volume lets the tap play; the volume is set to 0 further down to check
        // that nothing plays when muted.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        File wav = new File(screen.activity.getExternalCacheDir(), "ngo5.wav");
        DataSource source = DataSource.toDataSource(wav.getPath());
        // The shadow player needs media info registered for a data source before it plays it. This
        // entry lasts 100 ms, prepares with no delay and points at ngo5.wav in the external cache,
        // where the fetched reading is expected to be saved.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(100, 0));
        screen.search("我");
        View button = Screen.children(screen.activity.result_list).get(0).findViewById(R.id.btn_voice);

        button.performClick();
        // The first tap has to download the file, so the test waits until the player has started.
        Screen.waitFor(() -> player.getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals(source, player.getDataSource());
        assertEquals(1, Collections.frequency(Screen.site.requests, "ngo5.wav"));

        // Advancing 200 ms passes the end of the 100 ms clip. The player must then be back to
        // idle, and the listener that requested audio focus must be the one that was abandoned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(ShadowMediaPlayer.State.IDLE, player.getState());
        assertSame(shadowOf(audio).getLastAudioFocusRequest().listener, shadowOf(audio).getLastAbandonedAudioFocusListener());
        // The second tap plays from the cached file: the player starts at once, and no further
        // ngo5.wav request reaches the server.
        button.performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(1, Collections.frequency(Screen.site.requests, "ngo5.wav"));

        // With the volume at 0, a tap must leave the player idle.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        button.performClick();
        assertEquals(ShadowMediaPlayer.State.IDLE, player.getState());
        // The cached file must match the bytes the server sends, exactly.
        try (InputStream sent = new URL(RequestVoice.url + "ngo5.wav").openStream()) {
            assertArrayEquals(sent.readAllBytes(), Files.readAllBytes(wav.toPath()));
        }
    }

    @Test
    public void searchesBecomeSuggestionsThatSearchAgainUntilTheHistoryIsCleared() {
        Screen screen = new Screen();
        screen.search("我");
        screen.search("呢");
        // Repeating 我 moves it to the top instead of adding a duplicate. Only the first two
        // suggestions are checked, so older history entries may follow them.
        screen.search("我");
        List<String> recent = suggestions(screen, "");
        assertEquals(Arrays.asList("我", "呢"), recent.subList(0, 2));
        assertEquals(1, Collections.frequency(recent, "我"));
        // Typed text narrows the suggestions, so typing 呢 matches only itself.
        assertEquals(Collections.singletonList("呢"), suggestions(screen, "呢"));

        AutoCompleteTextView field = screen.searchView().findViewById(R.id.search_src_text);
        // Clicking position 0 of the list last shown, 呢, submits it as a new search, whose answer
        // arrives asynchronously.
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
        Screen.waitFor(() -> screen.row().equals(Collections.singletonList("呢")));
        // 呢's reading has no detail, so the words part of the card is empty.
        assertEquals(Collections.singletonList("ne1 | 呢 | "), screen.cards());

        // Clearing the history shows a toast and empties the suggestions; a later search is then
        // recorded again from scratch.
        shadowOf(screen.activity).clickMenuItem(R.id.menu_clear_clear_history);
        assertEquals(screen.activity.getString(R.string.clear_history_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), suggestions(screen, ""));
        screen.search("們");
        assertEquals(Collections.singletonList("們"), suggestions(screen, ""));
    }

    /** Types the text in the search field and reads the suggestions that it then offers. */
    private static List<String> suggestions(Screen screen, String typed) {
        // Submit is false, so the text only drives the suggestions and starts no lookup. Each row
        // view is built by the adapter with main_container as parent and read as a TextView.
        screen.searchView().setQuery(typed, false);
        CursorAdapter adapter = screen.searchView().getSuggestionsAdapter();
        List<String> suggestions = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            suggestions.add(((TextView) adapter.getView(i, null, screen.activity.main_container)).getText().toString());
        }
        return suggestions;
    }
}

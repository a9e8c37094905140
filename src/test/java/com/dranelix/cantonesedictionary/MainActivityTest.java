package com.dranelix.cantonesedictionary;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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
        screen.search("a好, 們!");
        assertEquals(Arrays.asList("好", "們"), screen.row());
        assertEquals(View.GONE, screen.activity.empty_placeholder.getVisibility());
        assertEquals(Arrays.asList("hou2 | 好 | 好人 好彩", "hou3 | 好 耗 | 愛好 好學"), screen.cards());

        List<View> row = Screen.children(screen.activity.char_list);
        row.get(1).performClick();
        assertEquals(Collections.singletonList("mun4 | 們 門 | 詞尾"), screen.cards());
        assertEquals(Color.BLACK, ((TextView) row.get(1).findViewById(R.id.search_char)).getCurrentTextColor());
        assertEquals(screen.activity.getColor(android.R.color.darker_gray),
                ((TextView) row.get(0).findViewById(R.id.search_char)).getCurrentTextColor());
    }

    @Test
    public void textWithNoChineseCharacterStartsNoLookup() throws InterruptedException {
        Screen screen = new Screen();
        int requests = Screen.site.requests.size();
        screen.searchView().setQuery("hello, 123", true);
        Thread.sleep(200);
        assertEquals(Collections.emptyList(), screen.row());
        assertEquals(requests, Screen.site.requests.size());
        assertEquals(View.VISIBLE, screen.activity.empty_placeholder.getVisibility());
    }
}

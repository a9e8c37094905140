package com.dranelix.cantonesedictionary;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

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
}

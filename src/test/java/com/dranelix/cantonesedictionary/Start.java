/*
 * Lets the main screen be inspected outside a test run. main hands this class to JUnitCore so that
 * RobolectricTestRunner builds the Android environment, and the single test opens the screen
 * through Screen and prints each part to standard output. Failure traces go to standard error and
 * set the exit code to 1.
 */
package com.dranelix.cantonesedictionary;

import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README), not a test: JUnit only hands the work to Robolectric, which
 * starts App and MainActivity from the manifest. Submits -Dquery in the search field when given,
 * then prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void show() {
        Screen screen = new Screen();
        // Without -Dquery the property is empty, and no search is made.
        String query = System.getProperty("query", "");
        if (!query.isEmpty()) {
            System.out.println("Searching: " + query);
            // Waits up to 10 s for the row. A query without any Chinese character leaves the row
            // empty, so the wait runs the whole time.
            screen.search(query);
        }
        System.out.println("Toolbar title: " + screen.activity.toolbar.getTitle());
        System.out.println("Search field open: " + !screen.searchView().isIconified());
        System.out.println("Empty-state text: " + (screen.activity.empty_placeholder.getVisibility() == View.VISIBLE
                ? screen.activity.empty_placeholder.getText() : "(hidden)"));
        System.out.println("Character row: " + screen.row());
        System.out.println("Reading cards (reading | homophones | words or explanation, 異讀 marker):");
        for (String card : screen.cards()) System.out.println("  " + card);
    }
}

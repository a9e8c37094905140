/*
 * Exercises SearchHistoryDbHelper, obtained through getInstance with the Robolectric application.
 * Each test clears all history first, then checks either getRecent's limit and order or that
 * entries still save and load after an old-version database has been left at its path.
 */
package com.dranelix.cantonesedictionary;

import android.database.sqlite.SQLiteDatabase;

import com.dranelix.cantonesedictionary.data.dbhelper.SearchHistoryDbHelper;
import com.dranelix.cantonesedictionary.data.model.SearchHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SearchHistoryDbHelperTest {

    @Test
    public void recentHoldsAtMostTheNewestCountEntries() throws Exception {
        SearchHistoryDbHelper.getInstance(RuntimeEnvironment.getApplication()).clearAll();
        SearchHistoryDbHelper helper = SearchHistoryDbHelper.getInstance(RuntimeEnvironment.getApplication());
        // Stores 字0 through 字50, which is 51 entries, one more than the limit asked for below.
        for (int i = 0; i < 51; i++) {
            helper.setOne(new SearchHistory("字" + i));
            // Each SearchHistory takes its time from the clock when it is constructed, so the 2 ms
            // pause keeps every searchTime distinct and the order well defined.
            Thread.sleep(2);
        }
        // Asking for 50 of the 51 entries, newest first, must drop only 字0, leaving 字50 at index 0
        // and 字1 at index 49.
        List<SearchHistory> recent = helper.getRecent(50, "");
        assertEquals(50, recent.size());
        assertEquals("字50", recent.get(0).getQueryString());
        assertEquals("字1", recent.get(49).getQueryString());
    }

    @Test
    public void historyWorksAgainAfterTheDatabaseVersionChanges() throws Exception {
        SearchHistoryDbHelper.getInstance(RuntimeEnvironment.getApplication()).clearAll();
        // Writes a version-1 database with a one-column searchhistory table at history.db before
        // asking for the helper again; storing and reading 我 must still work after that.
        String path = RuntimeEnvironment.getApplication().getDatabasePath("history.db").getPath();
        try (SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null)) {
            old.execSQL("CREATE TABLE IF NOT EXISTS searchhistory (queryString TEXT)");
            old.setVersion(1);
        }
        SearchHistoryDbHelper helper = SearchHistoryDbHelper.getInstance(RuntimeEnvironment.getApplication());
        helper.setOne(new SearchHistory("我"));
        assertEquals("我", helper.getRecent(50, "").get(0).getQueryString());
    }
}

/*
 * Runs a CUHKVolley search for 好 against the DictionarySite server and checks that
 * onSearchResponse fires exactly once, carrying homophones for every reading. onPhonicResponse is
 * left empty because only the final callback is checked.
 */
package com.dranelix.cantonesedictionary;

import com.dranelix.cantonesedictionary.data.model.Phonic;
import com.dranelix.cantonesedictionary.data.model.SearchQuery;
import com.dranelix.cantonesedictionary.network.CUHKVolley;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CUHKVolleyTest {

    @Test
    public void callsBackOnceOnlyAfterTheLastReadingsHomophones() throws InterruptedException {
        Screen.site.getAddress(); // starts the stand-in site and points the app at it
        final List<String> calls = new ArrayList<>();
        new CUHKVolley(RuntimeEnvironment.getApplication(), new CUHKVolley.SearchCallback() {
            @Override
            public void onSearchResponse(SearchQuery query) {
                List<String> homophones = new ArrayList<>();
                // Each reading's homophone list is printed with List.toString, so two readings
                // give "[好] / [好, 耗]": 好 alone for the first reading, 好 and 耗 for the second.
                for (Phonic phonic : query.getResult().getPhonics()) homophones.add(String.valueOf(phonic.homophones));
                calls.add(String.join(" / ", homophones));
            }

            @Override
            public void onPhonicResponse(SearchQuery query, Phonic phonic) {
            }
        }).search(new SearchQuery('好'));
        Screen.waitFor(() -> !calls.isEmpty());
        // waitFor stops at the first call, so this sleep and a further looper drain give any later
        // duplicate call time to land, and the one-element list assertion then rejects it.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList("[好] / [好, 耗]"), calls);
    }
}

/*
 * Feeds SearchResult a hand-built page in the markup the DictionarySite server produces. It checks
 * the character taken from the first table and, for each reading row, the reading and its kind of
 * detail, under plain JUnit.
 */
package com.dranelix.cantonesedictionary;

import com.dranelix.cantonesedictionary.data.model.Phonic;
import com.dranelix.cantonesedictionary.data.model.SearchResult;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;

public class SearchResultTest {

    private static final String FONTS = "<font color=red size=+1>%s</font><font color=green size=+1>%s</font><font color=blue size=+1>%s</font>";

    /**
     * Builds one reading row: the three font tags hold the initial, final and tone, which join
     * into a reading such as h + ou + 2 = hou2, followed by the detail cell.
     */
    private static String row(String initial, String fin, String tone, String detail) {
        return " <tr>\n<td nowrap align=center>" + String.format(FONTS, initial, fin, tone)
                + "</td>\n<td><div nowrap>" + detail + "</div></td>\n </tr>\n";
    }

    @Test
    public void eachReadingGetsItsDetailKind() {
        // Four readings, one for each detail kind: comma-separated words, a gray 詞性 label before a
        // category, 異讀字 followed by another reading's font tags, and an empty cell.
        String page = "<table><tr>\n<td rowspan=\"2\" class=w>好</td>\n</tr></table>\n<form>\n<table>\n"
                + row("h", "ou", "2", "好人, 好彩, 友好")
                + row("h", "ou", "3", "<font color=gray>詞性</font>動詞 ")
                + row("h", "ou", "6", "異讀字" + String.format(FONTS, "h", "ou", "2"))
                + row("h", "ou", "1", "")
                + "</table>\n</form>\n";
        SearchResult result = new SearchResult(page);
        List<Phonic> phonics = result.getPhonics();

        assertEquals("好", result.getCharacter());
        assertEquals(4, phonics.size());
        assertEquals("hou2", phonics.get(0).getPhonics());
        assertEquals(Phonic.DETAIL_TYPE_EXAMPLE_WORD, phonics.get(0).detailType);
        // The words lose their commas: "好人, 好彩, 友好" becomes "好人 好彩 友好".
        assertEquals("好人 好彩 友好", phonics.get(0).getWords());
        assertEquals(Phonic.DETAIL_TYPE_WORD_CATEGORY, phonics.get(1).detailType);
        // The gray label is dropped and the trailing space trimmed, leaving 動詞.
        assertEquals("動詞", phonics.get(1).getExplanation());
        assertEquals(Phonic.DETAIL_TYPE_WRONG_PHONIC, phonics.get(2).detailType);
        assertEquals("hou2", phonics.get(2).getWPhonics());
        assertEquals(Phonic.DETAIL_TYPE_UNKNOWN, phonics.get(3).detailType);
        assertEquals("hou1", phonics.get(3).getPhonics());
    }
}

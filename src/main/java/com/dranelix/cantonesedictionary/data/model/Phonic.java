/*
 * Holds one pronunciation of a character as separate initial, final and tone strings. It also
 * holds the detail parsed with it: example words, word categories, or a second reading in the
 * wrong-phonic case. Homophones are filled in later from a separate page. The display getters
 * flatten each set into one space-separated string.
 */
package com.dranelix.cantonesedictionary.data.model;

import java.util.LinkedHashSet;

public class Phonic {

    public static final int DETAIL_TYPE_UNKNOWN = 0;
    public static final int DETAIL_TYPE_EXAMPLE_WORD = 1;
    public static final int DETAIL_TYPE_WORD_CATEGORY = 2;
    public static final int DETAIL_TYPE_WRONG_PHONIC = 3;
    public String initials;
    public String finals;
    public String tones;
    public String w_initials;
    public String w_finals;
    public String w_tones;
    public LinkedHashSet<String> homophones;
    public LinkedHashSet<String> exampleWords;
    public LinkedHashSet<String> wordCategories;
    public int detailType;

    /**
     * Set by the network layer once the homophone response, or its error, has been handled;
     * SearchResult.isAllPhonicsFetched reads it.
     */
    public boolean fetched = false;

    public Phonic(String initials, String finals, String tones, int detailType, LinkedHashSet<String> exampleWords, LinkedHashSet<String> wordCategories, String w_initials, String w_finals, String w_tones) {
        this.initials = initials;
        this.finals = finals;
        this.tones = tones;
        this.detailType = detailType;
        this.exampleWords = exampleWords;
        this.wordCategories = wordCategories;
        this.w_initials = w_initials;
        this.w_finals = w_finals;
        this.w_tones = w_tones;
    }

    public String getPhonics() {
        // Parts missing from the page are empty strings, so the result holds just the parts that
        // were found.
        return initials + finals + tones;
    }

    public String getWPhonics() {
        return w_initials + w_finals + w_tones;
    }

    public void parseHomophonesResult(String xmlString) {
        homophones = SearchResult.extractMultipleString(xmlString, SearchResult.REGEX_HOMOPHONES);
    }

    public String getHomophones() {
        // The set is only assigned by parseHomophonesResult, so that must run first. Example: a
        // set holding "x" and "y" prints as "[x, y]", which becomes "x y"; a comma inside an
        // element is removed too.
        return homophones.toString().replace("[", "").replace("]", "").replace(",", "");
    }

    public String getWords() {
        return exampleWords.toString().replace("[", "").replace("]", "").replace(",", "");
    }

    public String getExplanation() {
        return wordCategories.toString().replace("[", "").replace("]", "").replace(",", "");
    }

}

/*
 * Parses the HTML page for one character into a list of Phonic objects, using precompiled regular
 * expressions. The constructor narrows the page step by step: first the form section, then each
 * table row. Within a row, the pronunciation cell is split into initial, final and tone by font
 * colour, and the detail cell is sorted into one of the Phonic detail types. The two static
 * extract helpers do all the matching, and Phonic also uses them for the homophone page.
 * isAllPhonicsFetched lets the network layer tell when every pronunciation has had its homophones
 * handled.
 */
package com.dranelix.cantonesedictionary.data.model;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchResult {

    //final regex pattern to be used in entire HTML remained fixed, compile in advance
    public static final Pattern REGEX_CHARACTER = Pattern.compile("<td rowspan=\"2\" class=w>(.+)</td>");

    public static final Pattern REGEX_MAIN_CONTENT = Pattern.compile("<form>((.|\\s)*?)</form>");

    public static final Pattern REGEX_EACH_ENTRY = Pattern.compile(" <tr>((.|\\s)*?)</tr>");
    //    The following patterns currently do not support surrogate pairs (Chinese characters not in BMP)

    //only pick out phonics component, detail component were filtered out
    public static final Pattern REGEX_PHONICS_GROUP = Pattern.compile("<td nowrap align=center>(.+)</td>");
    /**
     * The lazy group and the trailing green-font tag stop the match at the end of the initial, so
     * it does not run on into the final.
     */
    public static final Pattern REGEX_INITIALS = Pattern.compile("<font color=red size=\\+1>(.+?)</font><font color=green");
    public static final Pattern REGEX_FINALS = Pattern.compile("<font color=green size=\\+1>(.+?)</font><font color=blue");
    public static final Pattern REGEX_TONES = Pattern.compile("<font color=blue size=\\+1>(.+?)</font>");
    public static final Pattern REGEX_DETAIL_GROUP = Pattern.compile("<td><div nowrap>(.+)</td>");
    /**
     * Captures ideograph runs on either side of a comma. Both groups are optional, so a bare comma
     * can match with null groups, which extractMultipleString skips.
     */
    public static final Pattern REGEX_COMMA_DELIMITER = Pattern.compile("([\\u4e00-\\u9fa5]+)*,\\s*([\\u4e00-\\u9fa5]+)*");
    //usually writing cantonese style, ... indicate example words or category of words
    //the above category of words may or may not include phonics, so should be parsed differently
    public static final Pattern REGEX_NOUNS = REGEX_COMMA_DELIMITER;
    public static final Pattern REGEX_DETAIL_NOUN_CAT = Pattern.compile("/font>([\\u4e00-\\u9fa5]+)*\\s<");
    public static final Pattern REGEX_DETAIL_WRONG_PHONIC = Pattern.compile("(異讀字)");
    /**
     * The group itself repeats, so when a link's text holds several ideographs only the last one
     * is captured.
     */
    public static final Pattern REGEX_HOMOPHONES = Pattern.compile(">([\\u4e00-\\u9fa5])*</a>");


    private ArrayList<Phonic> phonics;
    private String character;

    public SearchResult() {
        phonics = new ArrayList<>();
    }

    /**
     * Empty input, as passed in when a request fails, matches nothing and gives an empty character
     * and an empty phonics list.
     */
    public SearchResult(String xmlString) {
        character = extractSingleString(xmlString, REGEX_CHARACTER);
        phonics = new ArrayList<>();
        String mainContent = extractSingleString(xmlString, REGEX_MAIN_CONTENT);
        LinkedHashSet<String> entry = extractMultipleString(mainContent, REGEX_EACH_ENTRY);
        for (String entryString : entry) {
            String phonicGroup = extractSingleString(entryString, REGEX_PHONICS_GROUP);
            String initials = extractSingleString(phonicGroup, REGEX_INITIALS);
            String finals = extractSingleString(phonicGroup, REGEX_FINALS);
            String tones = extractSingleString(phonicGroup, REGEX_TONES);
            String detailString = extractSingleString(entryString, REGEX_DETAIL_GROUP);
            LinkedHashSet<String> categories = new LinkedHashSet<>();
            int detailType;
            String wInitials = "";
            String wFinals = "";
            String wTones = "";
            LinkedHashSet<String> words = extractMultipleString(detailString, REGEX_NOUNS);
            // The checks run in a fixed order: example words, then word categories, then the
            // alternate-reading marker, otherwise unknown. The first check that finds anything
            // decides the type.
            if (words.size() > 0) {
                //cantonese words
                detailType = Phonic.DETAIL_TYPE_EXAMPLE_WORD;
            } else {
                //probably not cantonese words
                categories = extractMultipleString(detailString, REGEX_DETAIL_NOUN_CAT);
                if (categories.size() > 0) {
                    //no cantonese words but categories
                    detailType = Phonic.DETAIL_TYPE_WORD_CATEGORY;
                } else {
                    //no cantonese words and no categories, check is 異讀
                    String wrongPhonicProbe = extractSingleString(detailString, REGEX_DETAIL_WRONG_PHONIC);
                    if (wrongPhonicProbe.length() > 0) {
                        //異讀
                        detailType = Phonic.DETAIL_TYPE_WRONG_PHONIC;
                        // In the alternate-reading case, the detail cell carries its own coloured
                        // initial, final and tone, read with the same patterns as the main
                        // pronunciation. All other cases leave these strings empty.
                        wInitials = extractSingleString(detailString, REGEX_INITIALS);
                        wFinals = extractSingleString(detailString, REGEX_FINALS);
                        wTones = extractSingleString(detailString, REGEX_TONES);
                    } else {
                        //not match anything
                        detailType = Phonic.DETAIL_TYPE_UNKNOWN;
                    }
                }
            }
            phonics.add(new Phonic(initials, finals, tones, detailType, words, categories, wInitials, wFinals, wTones));
        }
    }

    public static String extractSingleString(String xmlString, Pattern p) {
        Matcher m = p.matcher(xmlString);
        // Only the first match and only group 1 are used. No match gives an empty string, so
        // callers can chain extractions without null checks.
        if (m.find()) return m.group(1);
        else return "";
    }

    public static LinkedHashSet<String> extractMultipleString(String xmlString, Pattern p) {
        LinkedHashSet<String> stringSet = new LinkedHashSet<>();
        Matcher m = p.matcher(xmlString);
        //match multiple entries
        while (m.find()) {
            //grouped value start from `1`
            for (int i = 1; i <= m.groupCount(); i++) {
                if (m.group(i) != null && !m.group(i).replace(" ", "").equals(""))
                    stringSet.add(m.group(i));
            }
        }
        return stringSet;
    }

    public ArrayList<Phonic> getPhonics() {
        return phonics;
    }

    public String getCharacter() {
        return character;
    }

    public boolean isAllPhonicsFetched() {
        // An empty list falls through to true.
        for (Phonic phonic : phonics) {
            if (!phonic.fetched) return false;
        }
        return true;
    }

}

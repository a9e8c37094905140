/*
 * For example, "a好, 們!" becomes "好們", and "hello, 123" becomes an empty string.
 */
package com.dranelix.cantonesedictionary.helper;

public class StringHelper {

    /**
     * Keeps only the characters in the CJK range that SearchResult's patterns read.
     */
    public static String getChineseCharsOnly(String text) {
        return text.replaceAll("[^\\u4e00-\\u9fa5]", "");
    }
}

/*
 * Checks for missing text: trim drops every character up to U+0020, so control characters also
 * count as blank.
 */
package com.ixdalio.rx.rongxueanalytics.utils;

public class StringUtils {

    /**
     * True for null, "" and text of white space only.
     */
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}

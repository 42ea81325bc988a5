/*
 * Holds a blank-text check that works on any CharSequence; the class cannot be instantiated.
 */
package com.ixdalio.rx.utils;

/**
 * String checks shared by the screens.
 */
public class StringUtils {

    private StringUtils() {
    }

    /**
     * True for null, "" and text made only of whitespace.
     */
    public static boolean isBlank(CharSequence text) {
        if (text == null) {
            return true;
        }
        for (int i = 0; i < text.length(); i++) {
            // Character.isWhitespace decides what counts as blank, so text made only of
            // non-breaking spaces is not blank here.
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}

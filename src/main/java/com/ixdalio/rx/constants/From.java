/*
 * String constants for an intent extra key and one value for it.
 */
package com.ixdalio.rx.constants;

public class From {
    public static final String FROM_STR = "from";
    public static final String RECOMMEND = "recommend";
}

/*
 * Holds a VirtualView template as a constant byte array and nothing else; other code hands BIN to
 * the template loader.
 */
package com.ixdalio.rx.tangrammodule.components;

/**
 * Compiled VirtualView template vvVerticalPage: a one-line page that turns upwards by itself every 3 seconds, showing the
 * cells of its "items" (each naming its template by "type", e.g. vvItemTwoText).
 * Loaded by Tangram's setVirtualViewTemplate.
 */
public class VVVERTICALPAGE {
    /**
     * The VirtualView engine parses these bytes as one block, so a change to the template means
     * replacing the whole array.
     */
    public static final byte[] BIN = new byte[] {
            65, 76, 73, 86, 86, 0, 1, 0, 0, 0, 1, 0, 0, 0, 47, 0, 0, 0, 113, 0,
            0, 0, -96, 0, 0, 0, 18, 0, 0, 0, -78, 0, 0, 0, 4, 0, 0, 0, -74, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 14, 118, 118, 86, 101, 114, 116, 105,
            99, 97, 108, 80, 97, 103, 101, 0, 91, 0, 0, 16, 9, 119, 112, -84, -68, -1, -1, -1,
            -1, 92, -43, -16, -15, 0, 0, 0, 36, -86, 50, -11, -48, 0, 0, 0, 0, -23, 87, 65,
            -61, 0, 0, 0, 1, -9, -54, 47, -63, 0, 0, 0, 0, 78, -48, -8, -58, 0, 0, 11,
            -72, 80, 84, 38, 84, 0, 0, 1, -112, 4, -78, 111, 48, 0, 0, 11, -72, -80, -104, 85,
            46, -1, -1, -1, -1, 0, 0, 0, 1, 86, 5, 63, -112, -64, 7, -40, 84, 0, 0, 1,
            0, 0, 0, 1, -64, 7, -40, 84, 0, 8, 36, 123, 105, 116, 101, 109, 115, 125, 0, 0,
            0, 0,
    };
}

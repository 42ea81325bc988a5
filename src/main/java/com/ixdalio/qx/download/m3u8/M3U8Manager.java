/*
 * Gives out one shared M3U8Manager, which getInstance creates on its first call.
 */
package com.ixdalio.qx.download.m3u8;

public class M3U8Manager {

    private static M3U8Manager instance = null;

    public static M3U8Manager getInstance() {
        if(instance == null) {
            instance = new M3U8Manager();
        }
        return instance;
    }

    public void parseM3u8FileDownloadUrl() {

    }
}

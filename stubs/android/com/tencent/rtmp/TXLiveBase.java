// Stand-in for Tencent's video player SDK (com.tencent.rtmp, not served by any registry): global
// switches; console logging only changes whether TXVodPlayer logs its events.
package com.tencent.rtmp;

public final class TXLiveBase {
    private static volatile boolean consoleEnabled;

    private TXLiveBase() {
    }

    public static void setConsoleEnabled(boolean enabled) {
        consoleEnabled = enabled;
    }

    public static boolean isConsoleEnabled() {
        return consoleEnabled;
    }
}

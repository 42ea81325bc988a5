// Stand-in for Tencent's video player SDK (com.tencent.rtmp, not served by any registry): player
// settings, kept as plain values.
package com.tencent.rtmp;

import java.util.HashMap;
import java.util.Map;

public class TXVodPlayConfig {
    /**
     * TXVodPlayer never reads these, so headers and caching have no effect.
     */
    private Map<String, String> headers = new HashMap<>();
    private String cacheFolderPath;
    private int maxCacheItems;

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers == null ? new HashMap<String, String>() : new HashMap<>(headers);
    }

    public void setCacheFolderPath(String path) {
        this.cacheFolderPath = path;
    }

    public void setMaxCacheItems(int maxCacheItems) {
        this.maxCacheItems = maxCacheItems;
    }
}

// Stand-in for the Umeng share SDK (not served by any registry): the share platforms the app
// lists on its share board.
package com.umeng.socialize.bean;

import java.util.Locale;

public enum SHARE_MEDIA {
    WEIXIN("微信"),
    WEIXIN_CIRCLE("朋友圈"),
    SINA("新浪微博"),
    QQ("QQ"),
    QZONE("QQ空间");

    private final String label;

    SHARE_MEDIA(String label) {
        this.label = label;
    }

    /** Name shown on the share board. */
    public String getLabel() {
        return label;
    }

    /** Maps a platform name such as "weixin" or "WEIXIN_CIRCLE" to its constant; null if unknown. */
    public static SHARE_MEDIA convertToEmun(String name) {
        if (name == null) {
            return null;
        }
        String key = name.trim().toUpperCase(Locale.ROOT);
        for (SHARE_MEDIA media : values()) {
            if (media.name().equals(key)) {
                return media;
            }
        }
        return null;
    }
}

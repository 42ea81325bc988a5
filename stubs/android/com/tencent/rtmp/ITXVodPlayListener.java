// Stand-in for Tencent's video player SDK (com.tencent.rtmp, not served by any registry).
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXVodPlayListener {
    void onPlayEvent(TXVodPlayer player, int event, Bundle param);

    /**
     * onNetStatus is never called by this TXVodPlayer.
     */
    void onNetStatus(TXVodPlayer player, Bundle status);
}

// Stand-in for the Umeng share SDK (not served by any registry): no platform app is ever opened,
// so there is no result to route back.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Nothing was started by the share stand-in, so there is nothing to deliver.
    }
}

// Stand-in for the floating-window library the app expects under its own package (source absent):
// request() asks for the draw-over-other-apps permission through the system settings screen and
// reports the outcome to the listener. Needs an <activity> entry in the manifest.
package com.ixdalio.mediakit.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

public class FloatActivity extends Activity {
    private static final int REQUEST_OVERLAY = 756;
    private static PermissionListener pending;

    public static synchronized void request(Context context, PermissionListener listener) {
        if (Util.hasPermission(context)) {
            if (listener != null) {
                listener.onSuccess();
            }
            return;
        }
        pending = listener;
        Intent intent = new Intent(context, FloatActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            finishWith(true);
            return;
        }
        Intent settings = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
        try {
            startActivityForResult(settings, REQUEST_OVERLAY);
        } catch (RuntimeException e) {
            finishWith(Util.hasPermission(this));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_OVERLAY) {
            finishWith(Util.hasPermission(this));
        }
    }

    private void finishWith(boolean granted) {
        PermissionListener listener;
        synchronized (FloatActivity.class) {
            listener = pending;
            pending = null;
        }
        if (listener != null) {
            if (granted) {
                listener.onSuccess();
            } else {
                listener.onFail();
            }
        }
        finish();
    }
}

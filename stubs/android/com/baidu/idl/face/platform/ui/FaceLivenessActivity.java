// Stand-in for the Baidu face SDK's liveness screen (not served by any registry). There is no
// camera pipeline: the screen shows the requested actions, and after a short clock on the main
// looper it reports a timeout while the SDK is not initialised (its licence refused); otherwise it
// "captures" one blank grey frame and reports FaceStatusEnum.OK with that frame as base64 JPEG under
// "bestImage0" (whether the face matches is for the server to decide).
package com.baidu.idl.face.platform.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.Gravity;
import android.widget.TextView;

import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusEnum;
import com.baidu.idl.face.platform.LivenessTypeEnum;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public class FaceLivenessActivity extends Activity {
    /** Milliseconds from onResume until the stand-in reports its capture. */
    public static final long CAPTURE_DELAY_MS = 1500L;

    protected boolean mIsCompletion = false;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable capture = this::reportCapture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setGravity(Gravity.CENTER);
        StringBuilder text = new StringBuilder("Liveness check:");
        for (LivenessTypeEnum action : FaceSDKManager.getInstance().getFaceConfig().getLivenessTypeList()) {
            text.append(' ').append(action.name());
        }
        view.setText(text);
        setContentView(view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mIsCompletion) {
            handler.removeCallbacks(capture);
            handler.postDelayed(capture, CAPTURE_DELAY_MS);
        }
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(capture);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(capture);
        super.onDestroy();
    }

    private void reportCapture() {
        if (isFinishing() || mIsCompletion) {
            return;
        }
        HashMap<String, String> images = new HashMap<>();
        if (!FaceSDKManager.getInstance().isInitialized()) {
            onLivenessCompletion(FaceStatusEnum.Error_Timeout, "licence not verified", images);
            return;
        }
        images.put("bestImage0", blankFrame());
        onLivenessCompletion(FaceStatusEnum.OK, "OK", images);
    }

    /** Called once the capture ends; the base marks the capture complete when status is OK. */
    public void onLivenessCompletion(FaceStatusEnum status, String message, HashMap<String, String> base64ImageMap) {
        mIsCompletion = status == FaceStatusEnum.OK;
    }

    private static String blankFrame() {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        bitmap.recycle();
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}

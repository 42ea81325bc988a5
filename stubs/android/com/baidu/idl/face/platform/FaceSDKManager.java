// Stand-in for the Baidu face SDK (not served by any registry): holds the shared FaceConfig;
// initialize checks no licence (there is no licence server) and reports success at once.
package com.baidu.idl.face.platform;

import android.content.Context;

import com.baidu.idl.face.platform.listener.IInitCallback;

public final class FaceSDKManager {
    private static final FaceSDKManager INSTANCE = new FaceSDKManager();

    private FaceConfig faceConfig = new FaceConfig();
    private boolean initialized;

    private FaceSDKManager() {
    }

    public static FaceSDKManager getInstance() {
        return INSTANCE;
    }

    public FaceConfig getFaceConfig() {
        return faceConfig;
    }

    public void setFaceConfig(FaceConfig config) {
        if (config != null) {
            faceConfig = config;
        }
    }

    public void initialize(Context context, String licenseId, String licenseFileName, IInitCallback callback) {
        if (context == null || licenseId == null || licenseId.isEmpty()) {
            initialized = false;
            if (callback != null) {
                callback.initFailure(-1, "context or licence id missing");
            }
            return;
        }
        initialized = true;
        if (callback != null) {
            callback.initSuccess();
        }
    }
}

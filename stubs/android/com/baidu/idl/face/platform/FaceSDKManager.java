// Stand-in for the Baidu face SDK (not served by any registry): holds the shared FaceConfig.
// The SDK's licence can't be verified here, so initialize always refuses, and the liveness
// screen then captures nothing.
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
        initialized = false;
        if (callback != null) {
            callback.initFailure(-1, "licence " + licenseId + " not verified");
        }
    }

    public boolean isInitialized() {
        return initialized;
    }
}

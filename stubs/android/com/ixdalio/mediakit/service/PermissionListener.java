// Stand-in for the floating-window library the app expects under its own package (source absent):
// the answer to FloatActivity.request.
package com.ixdalio.mediakit.service;

public interface PermissionListener {
    void onSuccess();

    void onFail();
}

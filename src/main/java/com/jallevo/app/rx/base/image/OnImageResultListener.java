/*
 * Callback that receives image file paths from BaseImage's gallery helpers.
 */
package com.jallevo.app.rx.base.image;

import java.util.List;

/**
 * ImageResult回调
 */
public interface OnImageResultListener {
    void OnImageResult(List<String> list);
}

/*
 * Single shared slot for the last captured face image as Base64 text. It is written by the capture
 * screen through setFaceImage, read with getFaceImage and cleared with release.
 */
package com.ixdalio.face.utils;

/**
 * Hands the captured face image from the capture screen to whoever takes it, without putting it
 * in an Intent (it can be too large for one). release() drops it once it has been delivered.
 */
public class IntentUtils {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final IntentUtils INSTANCE = new IntentUtils();

    /** The best frame of the last capture, as Base64 text; null when none is held. */
    private String faceImage;

    private IntentUtils() {
    }

    public static IntentUtils getInstance() {
        return INSTANCE;
    }

    public String getFaceImage() {
        return faceImage;
    }

    public void setFaceImage(String faceImage) {
        this.faceImage = faceImage;
    }

    /**
     * After this, getFaceImage returns null until the next capture.
     */
    public void release() {
        faceImage = null;
    }
}

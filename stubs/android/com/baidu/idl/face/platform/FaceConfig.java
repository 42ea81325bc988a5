// Stand-in for the Baidu face SDK (not served by any registry): detection thresholds and liveness
// settings, held as plain values.
package com.baidu.idl.face.platform;

import java.util.ArrayList;
import java.util.List;

public class FaceConfig {
    private int minFaceSize = 200;
    private float notFaceValue = 0.6f;
    private float blurnessValue = 0.7f;
    private float brightnessValue = 40f;
    private float occlusionValue = 0.5f;
    private int headPitchValue = 10;
    private int headYawValue = 10;
    private int headRollValue = 10;
    private float eyeClosedValue = 0.7f;
    private int cacheImageNum = 3;
    private boolean openMask;
    private float maskValue = 0.7f;
    private List<LivenessTypeEnum> livenessTypeList = new ArrayList<>();
    private boolean livenessRandom;
    private boolean sound = true;
    private float scale = 1.0f;
    private int cropHeight = 640;
    private float enlargeRatio = 1.5f;
    private int secType;
    private int cropFaceValue = 400;
    private boolean checkFaceQuality;
    private int faceDecodeNumberOfThreads = 1;

    public int getMinFaceSize() { return minFaceSize; }
    public void setMinFaceSize(int v) { minFaceSize = v; }
    public float getNotFaceValue() { return notFaceValue; }
    public void setNotFaceValue(float v) { notFaceValue = v; }
    public float getBlurnessValue() { return blurnessValue; }
    public void setBlurnessValue(float v) { blurnessValue = v; }
    public float getBrightnessValue() { return brightnessValue; }
    public void setBrightnessValue(float v) { brightnessValue = v; }
    public float getOcclusionValue() { return occlusionValue; }
    public void setOcclusionValue(float v) { occlusionValue = v; }
    public int getHeadPitchValue() { return headPitchValue; }
    public void setHeadPitchValue(int v) { headPitchValue = v; }
    public int getHeadYawValue() { return headYawValue; }
    public void setHeadYawValue(int v) { headYawValue = v; }
    public int getHeadRollValue() { return headRollValue; }
    public void setHeadRollValue(int v) { headRollValue = v; }
    public float getEyeClosedValue() { return eyeClosedValue; }
    public void setEyeClosedValue(float v) { eyeClosedValue = v; }
    public int getCacheImageNum() { return cacheImageNum; }
    public void setCacheImageNum(int v) { cacheImageNum = v; }
    public boolean isOpenMask() { return openMask; }
    public void setOpenMask(boolean v) { openMask = v; }
    public float getMaskValue() { return maskValue; }
    public void setMaskValue(float v) { maskValue = v; }
    public List<LivenessTypeEnum> getLivenessTypeList() { return livenessTypeList; }
    public void setLivenessTypeList(List<LivenessTypeEnum> v) { livenessTypeList = v == null ? new ArrayList<LivenessTypeEnum>() : v; }
    public boolean isLivenessRandom() { return livenessRandom; }
    public void setLivenessRandom(boolean v) { livenessRandom = v; }
    public boolean isSound() { return sound; }
    public void setSound(boolean v) { sound = v; }
    public float getScale() { return scale; }
    public void setScale(float v) { scale = v; }
    public int getCropHeight() { return cropHeight; }
    public void setCropHeight(int v) { cropHeight = v; }
    public float getEnlargeRatio() { return enlargeRatio; }
    public void setEnlargeRatio(float v) { enlargeRatio = v; }
    public int getSecType() { return secType; }
    public void setSecType(int v) { secType = v; }
    public int getCropFaceValue() { return cropFaceValue; }
    public void setCropFaceValue(int v) { cropFaceValue = v; }
    public boolean isCheckFaceQuality() { return checkFaceQuality; }
    public void setCheckFaceQuality(boolean v) { checkFaceQuality = v; }
    public int getFaceDecodeNumberOfThreads() { return faceDecodeNumberOfThreads; }
    public void setFaceDecodeNumberOfThreads(int v) { faceDecodeNumberOfThreads = v; }
}

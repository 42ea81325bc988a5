/*
 * Keeps app settings in one private SharedPreferences file, ixdalio_preferences, with one key per
 * setting. Flags and numbers are stored directly. Token and RxInfo objects go through Java
 * serialization, are turned into ISO-8859-1 text and URL-encoded; deSerialization reverses those
 * steps in the opposite order. Every write uses apply, so the in-memory value changes at once and
 * is saved to disk in the background. Each getter supplies its own default when its key is absent.
 */
package com.ixdalio.rx.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixdalio.rx.entity.RxInfo;
import com.ixdalio.rx.network.app.Token;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * 配置保存
 */
public class PreferenceUtils {

    /**
     * The key strings are part of the stored data; renaming one leaves values saved under the old
     * name unread.
     */
    private static final String KEY_TOKEN = "TOKEN";
    private static final String KEY_RX_INFO = "RX_INFO";
    private static final String KEY_TABUSERUSERINFO = "TabUserUserInfo";
    private static final String KEY_PROTOCOL_DIALOG = "protocol_dialog";
    private static final String KEY_LAST_VERSION = "last_version";
    private static final String KEY_CAN_3G_DOWNLOAD = "can3ge_download";
    private static final String KEY_USER_INFO_RECORD_VERSION = "KEY_USER_INFO_RECORD_VERSION";
    private static final String PLATFORM_ID = "platform_id";
    //未登录前人脸识别是否开启
    private static final String LOGIN_VERIFY_FACE = "loginVerifyFace";
    //登录后人脸识别是否开启
    private static final String ENABLE_VERIFY_FACE = "enableVerifyFace";

    private static final String SHARED_PREFERENCE_NAME = "ixdalio_preferences";

    private SharedPreferences mPreferences;

    public PreferenceUtils(Context context) {
        mPreferences = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    void saveUserInfo(String user) {
        mPreferences.edit().putString(KEY_TABUSERUSERINFO, user).apply();
    }

    String getUserInfo() {
        return mPreferences.getString(KEY_TABUSERUSERINFO, "");
    }

    void saveToken(Token token) {
        // If serialize fails it returns null, and putString with null removes the key, so a failed
        // save clears any earlier token.
        mPreferences.edit().putString(KEY_TOKEN, serialize(token)).apply();
    }

    public Token getToken() {
        // With nothing saved the empty default decodes to an empty stream, ObjectInputStream
        // throws, and getToken returns null.
        String tokenData = mPreferences.getString(KEY_TOKEN, "");
        return (Token) deSerialization(tokenData);
    }

    public void delToken() {
        mPreferences.edit().remove(KEY_TOKEN).apply();
    }

    public RxInfo getRxInfo() {
        String userData = mPreferences.getString(KEY_RX_INFO, "");
        return (RxInfo) deSerialization(userData);
    }

    public void setKeyRxInfo(RxInfo rxInfo) {
        mPreferences.edit().putString(KEY_RX_INFO, serialize(rxInfo)).apply();
    }

    public void saveCanUse3gDownload(boolean canUse) {
        mPreferences.edit().putBoolean(KEY_CAN_3G_DOWNLOAD, canUse).apply();
    }

    public boolean getCanUse3gDownload() {
        return mPreferences.getBoolean(KEY_CAN_3G_DOWNLOAD, false);
    }

    private String serialize(Object object) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(object);
            // ISO-8859-1 maps each byte 0 to 255 to exactly one char, so the bytes survive the
            // trip to text; e.g. byte 0xAC becomes U+00AC, which the UTF-8 URL encoding writes as
            // %C2%AC.
            String serialObject = byteArrayOutputStream.toString("ISO-8859-1");
            serialObject = URLEncoder.encode(serialObject, "UTF-8");
            objectOutputStream.close();
            byteArrayOutputStream.close();
            return serialObject;
        } catch (IOException e) {
            return null;
        }
    }

    private Object deSerialization(String object) {
        try {
            // Decoding must mirror serialize exactly: URL-decode as UTF-8 first, then take the
            // ISO-8859-1 bytes to get back the original byte stream.
            String redStr = URLDecoder.decode(object, "UTF-8");
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(redStr.getBytes(StandardCharsets.ISO_8859_1));
            ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
            Object o = objectInputStream.readObject();
            objectInputStream.close();
            byteArrayInputStream.close();
            return o;
        } catch (ClassNotFoundException | IOException e) {
            return null;
        }
    }

    public boolean getProtocol() {
        return mPreferences.getBoolean(KEY_PROTOCOL_DIALOG, false);
    }

    public void saveProtocol(boolean open) {
        mPreferences.edit().putBoolean(KEY_PROTOCOL_DIALOG, open).apply();
    }

    public int getLastVersion() {
        return mPreferences.getInt(KEY_LAST_VERSION, 0);
    }

    public void saveLastVersion(int version) {
        mPreferences.edit().putInt(KEY_LAST_VERSION, version).apply();
    }

    public int getPlatformId() {
        // Returns 38 until savePlatformId stores another value.
        return mPreferences.getInt(PLATFORM_ID, 38);
    }

    public void savePlatformId(int version) {
        mPreferences.edit().putInt(PLATFORM_ID, version).apply();
    }

    public boolean isEnableLoginVerifyFace() {
        // Both face-verification flags default to true when they have never been set.
        return mPreferences.getBoolean(LOGIN_VERIFY_FACE, true);
    }

    public void setEnableLoginVerifyFace(boolean enable) {
        mPreferences.edit().putBoolean(LOGIN_VERIFY_FACE, enable).apply();
    }

    public int getUserInfoRecordVersion() {
        return mPreferences.getInt(KEY_USER_INFO_RECORD_VERSION, 0);
    }

    public void setEnableVerifyFace(boolean enable) {
        mPreferences.edit().putBoolean(ENABLE_VERIFY_FACE, enable).apply();
    }

    public boolean isEnableVerifyFace() {
        return mPreferences.getBoolean(ENABLE_VERIFY_FACE, true);
    }

    public void saveUserInfoRecordVersion(int version) {
        mPreferences.edit().putInt(KEY_USER_INFO_RECORD_VERSION, version).apply();
    }
}

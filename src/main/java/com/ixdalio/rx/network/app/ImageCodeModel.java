/*
 * Carries a graphic verification code inside the BaseModel envelope, with Gson filling v_code,
 * whose code holds the image text.
 */
package com.ixdalio.rx.network.app;

import com.ixdalio.rx.network.BaseModel;
import com.google.gson.annotations.SerializedName;

/**
 * 图形验证码Model
 */
public class ImageCodeModel extends BaseModel {

    /**
     * Null when the reply has no v_code object, so check status before reading it.
     */
    @SerializedName("v_code")
    private VCode v_code;

    public VCode getV_code() {
        return v_code;
    }

    public void setV_code(VCode v_code) {
        this.v_code = v_code;
    }

    /**
     * The image as Base64 text, with the caller's token mixed into it; callers strip the token
     * before decoding.
     */
    public static class VCode {
        @SerializedName("code")
        private String code;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }
}

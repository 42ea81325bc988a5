/*
 * Reply to an SMS code request: the BaseModel envelope plus the code field.
 */
package com.ixdalio.rx.network.app;

import com.ixdalio.rx.network.BaseModel;
import com.google.gson.annotations.SerializedName;

/**
 * 短信验证码Model
 */
public class SmsCodeModel extends BaseModel {

    /**
     * The code that was sent, when the server reports it; the app shows it after a successful request.
     */
    @SerializedName("code")
    private String code;

    /**
     * Null when the server leaves the code out.
     */
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}

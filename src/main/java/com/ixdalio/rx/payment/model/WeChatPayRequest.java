/*
 * Gson model of the WeChat pay parameters. Every field comes from its annotated key, and the class
 * has only getters, so values arrive solely through parsing and are then read out to build the pay
 * call.
 */
package com.ixdalio.rx.payment.model;

import com.google.gson.annotations.SerializedName;

/**
 * WeChat pay parameters, decoded from the Base64 pay_info of get_pay_info (pay_type weixin).
 */
public class WeChatPayRequest {

    @SerializedName("appid")
    private String appId;
    @SerializedName("partnerid")
    private String partnerId;
    @SerializedName("prepayid")
    private String prepayId;
    /**
     * "package" is a Java keyword, so the field takes another name and the annotation keeps the
     * JSON key.
     */
    @SerializedName("package")
    private String packageValue;
    @SerializedName("noncestr")
    private String nonceStr;
    /**
     * Kept as a String, so the value goes on exactly as the server sent it.
     */
    @SerializedName("timestamp")
    private String timestamp;
    /**
     * The signature is passed on as received. It is never computed or checked here.
     */
    @SerializedName("sign")
    private String sign;

    public String getAppId() {
        return appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}

/*
 * Response body of get_pay_info: BaseModel plus one string read from the JSON key pay_info, which
 * ApiOrder hands to its string listener.
 */
package com.ixdalio.rx.network.order;

import com.ixdalio.rx.network.BaseModel;
import com.google.gson.annotations.SerializedName;

public class PayInfoModel extends BaseModel {

    @SerializedName("pay_info")
    private String payInfo;

    public String getPayInfo() {
        return payInfo;
    }

    public void setPayInfo(String payInfo) {
        this.payInfo = payInfo;
    }
}

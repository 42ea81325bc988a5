// Stand-in for the Alipay SDK (not served by any registry): no payment can be made here, so pay()
// always answers unpaid - the user-cancelled status 6001 - and never touches the network.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public static final String STATUS_UNPAID = "6001";
    private static final String MEMO = "支付未完成(stand-in: no payment possible)";

    public PayTask(Activity activity) {
    }

    /** Result in Alipay's v1 form: resultStatus={...};memo={...};result={...}. */
    public String pay(String orderInfo, boolean showLoading) {
        // orderInfo and showLoading are ignored here; Alipay's own pay() starts a real payment
        // with them.
        return "resultStatus={" + STATUS_UNPAID + "};memo={" + MEMO + "};result={}";
    }
}

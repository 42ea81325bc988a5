/*
 * Receives the result of a WeChat payment. onCreate builds the SDK handle with Payment.WeChatId
 * and asks it to parse the launching intent, which calls back into onReq or onResp. onResp passes
 * the response to Payment.handleWeChatPayOnResp and then closes the screen, so it never stays on
 * top.
 */
package com.ixdalio.app.zyjnts.hebei.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixdalio.rx.payment.Payment;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The entry WeChat opens (<package>.wxapi.WXPayEntryActivity) when a payment ends: hands the
 * response to Payment and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handle must exist before any intent is parsed; onNewIntent reuses it.
        api = WXAPIFactory.createWXAPI(this, Payment.WeChatId);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A reused instance gets the next result here instead of through onCreate.
        super.onNewIntent(intent);
        // Keeps getIntent in step with the intent being handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Requests from WeChat are ignored; only responses matter here.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Payment.handleWeChatPayOnResp(resp);
        finish();
    }
}

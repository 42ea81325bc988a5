package com.ixdalio.rx.payment.ui;

public interface OnCreateOrderListener {
    /**
     * 显示提示信息
     *
     * @param tips 提示信息
     */
    void showTips(String tips);

    /**
     * Called after payment completes, or when the order needs no payment.
     */
    void onPaySuccess();
}

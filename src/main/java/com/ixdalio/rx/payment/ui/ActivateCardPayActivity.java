/*
 * Collects an activation card number and activation code for a plan purchase and submits them
 * through ApiOrder.cardPay. The login name and plan ID come from the launching intent, and the
 * screen cancels itself if either is missing. The purchase button validates both fields and then
 * makes the network call. Success returns RESULT_OK to the caller; failures only show a toast, so
 * the user can retry.
 */
package com.ixdalio.rx.payment.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixdalio.rx.network.Network;
import com.ixdalio.rx.network.order.ApiOrder;
import com.ixdalio.rx.payment.Payment;
import com.ixdalio.rx.payment.R;
import com.google.android.material.textfield.TextInputLayout;

public class ActivateCardPayActivity extends BaseActivity {

    /**
     * Intent extra keys the caller must set; checkOrderBasicInfo requires both values.
     */
    public static final String KEY_LOGIN_NAME = "LOGIN_NAME";
    public static final String KEY_PLAN_ID = "PLAN_ID";

    private TextInputLayout activateCardView;
    private TextInputLayout activationCodeView;
    private String loginName;
    private String planId;

    @Override
    protected int getLayoutResId() {
        return R.layout.payment_activity_activate_card_pay;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        // finish() only schedules closing, so the view setup below still runs when the extras are
        // missing.
        checkOrderBasicInfo();

        //防止截屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        activateCardView = (TextInputLayout) findViewById(R.id.payment_card_number);
        activationCodeView = (TextInputLayout) findViewById(R.id.payment_activation_code);
        Button purhcaseButton = (Button) findViewById(R.id.payment_buy);
        purhcaseButton.setText(R.string.payment_label_activate_plan);
        purhcaseButton.setOnClickListener(v -> verifyActivateCard());

        findViewById(R.id.cs_button).setOnClickListener(v ->
                Payment.getCustomerServeiceInterface().click("激活卡支付"));

        Payment.getCustomerServeiceInterface().page("激活卡支付", "", "");
    }

    private void checkOrderBasicInfo() {
        loginName = getIntent().getStringExtra(KEY_LOGIN_NAME);
        planId = getIntent().getStringExtra(KEY_PLAN_ID);

        // TextUtils.isEmpty treats null and "" alike, so an absent extra and an empty one both
        // cancel the screen.
        if (TextUtils.isEmpty(planId) || TextUtils.isEmpty(loginName)) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void verifyActivateCard() {
        // getInputText can return null, which isEmpty counts as empty, so a layout without an
        // EditText shows the empty-field error.
        String activateCard = getInputText(activateCardView);
        if (TextUtils.isEmpty(activateCard)) {
            activateCardView.setError(getString(R.string.payment_label_empty_activate_card_number));
            return;
        } else {
            // Clearing the error matters on a retry, where an earlier tap may have left a message
            // on this field.
            activateCardView.setError(null);
        }

        // The second field is checked only once the first is filled, so each tap updates at most
        // one error.
        String activationCode = getInputText(activationCodeView);
        if (TextUtils.isEmpty(activationCode)) {
            activationCodeView.setError(getString(R.string.payment_label_empty_activation_code));
            return;
        } else {
            activationCodeView.setError(null);
        }

        // On failure the activity stays open with the inputs intact, so the user can correct them
        // and resubmit.
        ApiOrder.cardPay(loginName, planId, activateCard, activationCode, new Network.OnResponseBaseListener() {
            @Override
            public void onSuccess() {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int code, String message) {
                Toast.makeText(ActivateCardPayActivity.this, code + " " + message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String message) {
                Toast.makeText(ActivateCardPayActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private String getInputText(TextInputLayout inputLayout) {
        EditText editText = inputLayout.getEditText();
        if (editText != null) {
            return editText.getText().toString();
        }

        return null;
    }
}

/*
 * Shows one non-cancelable waiting dialog at a time, held in a static field, with text for waiting
 * on either a payment result or order data. Every show first dismisses the dialog already held,
 * and hideWaiting dismisses it.
 */
package com.ixdalio.rx.payment.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import com.ixdalio.rx.payment.R;

public class WaitingDialog {

    private static AlertDialog alertDialog;

    public static void showWaitingPay(Context context) {
        hideWaiting();
        showWaiting(context, R.string.payment_label_waiting_pay_result);
    }

    public static void showWaitingOrder(Context context) {
        hideWaiting();
        showWaiting(context, R.string.payment_label_waiting_pay_data);
    }

    private static void showWaiting(Context context, @StringRes int resId) {
        hideWaiting();
        // A null context shows nothing, but the previous dialog has still been dismissed.
        if (context != null) {
            View dialogView = View.inflate(context, R.layout.payment_dialog_waiting, null);
            TextView textView = dialogView.findViewById(R.id.waiting_text);
            textView.setText(resId);
            // Not cancelable, so only hideWaiting or a later show closes it.
            alertDialog= new AlertDialog.Builder(context)
                    .setView(dialogView)
                    .setCancelable(false)
                    .show();
        }
    }

    public static void hideWaiting() {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }
}

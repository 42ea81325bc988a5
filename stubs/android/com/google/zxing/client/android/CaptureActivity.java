// Stand-in for zxing's barcode scanner screen (com.google.zxing.client.android, not served by any
// registry). There is no camera decoder: the screen offers a text field where the code's content is
// typed or pasted, and returns it as the scanner does - RESULT_OK with the text under "SCAN_RESULT"
// (and "SCAN_RESULT_FORMAT" = "QR_CODE"); back returns RESULT_CANCELED.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {
    public static final String SCAN_RESULT = "SCAN_RESULT";
    public static final String SCAN_RESULT_FORMAT = "SCAN_RESULT_FORMAT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText input = new EditText(this);
        input.setHint("Code content");
        input.setSingleLine(true);
        Button done = new Button(this);
        done.setText(android.R.string.ok);
        done.setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                return;
            }
            Intent data = new Intent();
            data.putExtra(SCAN_RESULT, text);
            // The format is always QR_CODE here, whatever was typed, while zxing's scanner reports
            // the format of the barcode it actually decoded.
            data.putExtra(SCAN_RESULT_FORMAT, "QR_CODE");
            setResult(RESULT_OK, data);
            finish();
        });
        root.addView(input, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(done, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        setResult(RESULT_CANCELED);
    }
}

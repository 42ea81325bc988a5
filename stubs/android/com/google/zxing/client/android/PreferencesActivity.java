// Stand-in for zxing's scanner settings screen (com.google.zxing.client.android, not served by any
// registry): the stand-in scanner has no settings, so the screen only says so.
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class PreferencesActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        // Shows only a fixed message; zxing's PreferencesActivity lists the scanner's settings.
        text.setText("No scanner settings.");
        setContentView(text);
    }
}

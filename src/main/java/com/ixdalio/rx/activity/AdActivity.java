/*
 * Shows full-screen ads in a horizontal list with a skip label that counts down, then opens
 * MainActivity or just closes. A CountDownTimer updates the label each second and, near its end,
 * simulates a click on the label, which is the same path a manual skip takes into jumpActivity.
 * Pausing cancels the timer, and resuming starts it again from the full length. An ad click
 * cancels the timer and sets a flag, so the jump happens when the page comes back to the
 * foreground.
 */
package com.ixdalio.rx.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixdalio.adsmodule.AdsUtil;
import com.ixdalio.qx.R;
import com.ixdalio.rx.RxApplication;
import com.ixdalio.rx.adapter.AdAdapter;
import com.ixdalio.rx.network.ad.AdModel;

import java.util.List;

public class AdActivity extends AppCompatActivity {

    @BindView(R.id.ad_view)
    RecyclerView adView;
    @BindView(R.id.count_down)
    TextView countDown;

    private CountDownTimer countDownTimer;
    private Context context;
    /**
     * Set once an ad is tapped and never cleared, so every later onResume jumps at once.
     */
    private boolean isClickedAd = false;
    /**
     * True between onPause and onResume; jumpActivity does nothing while it is set.
     */
    private boolean isBackground = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_layout);
        ButterKnife.bind(this);
        context = this;
        List<AdModel> list = AdsUtil.INSTANCE.getFullscreenAd();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        adView.setLayoutManager(layoutManager);
        AdAdapter adapter = new AdAdapter(this,list);
        adView.setAdapter(adapter);
        adapter.setOnItemClickListener((view, data) -> {
            WelcomeActivity.Companion.adClick(data, AdActivity.this);
            // Cancelling stops the countdown from skipping while the ad click is being handled.
            countDownTimer.cancel();
            isClickedAd = true;
        });
        // Runs 4000 ms with a tick every 1000 ms; onFinish is empty because the skip happens from
        // onTick.
        countDownTimer = new CountDownTimer(4000,1000) {
            @Override
            public void onTick(long l) {
                // Integer division truncates, e.g. 3999 ms left gives 3 and 1999 ms gives 1.
                long countDownS = l / 1000;
                Log.i("time",String.valueOf(countDownS));
                countDown.setText(getString(R.string.skip,countDownS));
                // At 1 the tick clicks the skip label itself, so the automatic end runs the same
                // cancel-and-jump code as a tap.
                if (countDownS == 1){
                    countDown.performClick();
                }
            }

            @Override
            public void onFinish() {
            }
        };
        countDown.setOnClickListener(v -> {
            countDownTimer.cancel();
            jumpActivity();
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        isBackground = false;
        // start() restarts the timer from the full 4000 ms, so a page that was paused gets a fresh
        // countdown.
        countDownTimer.start();
        if (isClickedAd)
            jumpActivity();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isBackground = true;
        countDownTimer.cancel();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cancelling here means no later tick can call jumpActivity on a page that is closing.
        countDownTimer.cancel();
        finish();
    }

    private void jumpActivity(){
        if (!isBackground){
            // A non-zero RxApplication.quitTime makes the page just close instead of opening
            // MainActivity.
            if (0L != RxApplication.quitTime){
                finish();
            }else {
                Intent intent = new Intent(context, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }
}

/*
 * Template base for the payment screens. onCreate sets the subclass layout, optionally wires the
 * toolbar as the action bar with a back arrow, and then calls onBaseCreate. The home button
 * finishes the screen.
 */
package com.ixdalio.rx.payment.ui;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ixdalio.rx.payment.R;

/**
 * Base of the payment screens: sets the layout, takes its payment_toolbar as the action bar with a
 * back arrow, then hands over to onBaseCreate.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @LayoutRes
    protected abstract int getLayoutResId();

    protected abstract void onBaseCreate(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before findViewById, or the toolbar lookup below would find nothing.
        setContentView(getLayoutResId());
        Toolbar toolbar = findViewById(R.id.payment_toolbar);
        // Layouts without payment_toolbar simply get no action bar setup.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // Only exists after setSupportActionBar, which is why it is read here.
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeAsUpIndicator(R.drawable.payment_ic_chevron_left);
            }
        }
        // Runs last, so subclasses can rely on the content view and action bar already being set.
        onBaseCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow set above reports android.R.id.home, and finishing here makes it act as
        // back.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

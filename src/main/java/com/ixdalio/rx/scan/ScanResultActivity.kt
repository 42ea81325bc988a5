/*
 * Shows the text passed in the ARG_SHOW_TEXT extra below a toolbar whose up arrow closes the
 * screen.
 */
package com.ixdalio.rx.scan

import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.ixdalio.qx.R
import com.leaf.library.StatusBarUtil

/**
 * 扫一扫后响应显示文本内容
 */
class ScanResultActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_scan_result)
        // The status bar gradient is applied to the toolbar before it becomes the action bar.
        StatusBarUtil.setGradientColor(this, findViewById<Toolbar>(R.id.toolbar))
        setSupportActionBar(findViewById(R.id.toolbar))

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // A missing extra shows an empty text instead of failing.
        findViewById<TextView>(R.id.scan_result_text).text = intent.getStringExtra(ARG_SHOW_TEXT) ?: ""
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow finishes this screen instead of moving to a parent activity.
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {

        /**
         * The extra key that ScanManager uses when it opens this screen.
         */
        const val ARG_SHOW_TEXT = "ARG_SHOW_TEXT"

    }

}

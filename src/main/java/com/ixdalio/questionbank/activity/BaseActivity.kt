/*
 * Base class for the question bank's screens. onCreate sets the layout from getLayoutResId, sets
 * up the toolbar and only then calls init, so subclasses find their views and the toolbar ready.
 * The action bar's own title is hidden, and every title change is copied into the toolbar_title
 * view instead.
 */
package com.ixdalio.questionbank.activity

import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.ixdalio.questionbank.R

/**
 * Base of the question bank's screens: sets the layout from getLayoutResId, uses its toolbar (when
 * the layout has one) as the action bar with a back arrow, shows the title in toolbar_title and
 * then calls init.
 */
abstract class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout has to be set before the toolbar lookup, and the toolbar set up before init.
        setContentView(getLayoutResId())
        initToolBar()
        init()
    }

    protected abstract fun getLayoutResId(): Int

    protected abstract fun init()

    private fun initToolBar() {
        // A layout without a toolbar skips the action-bar setup.
        val toolbar = findViewById<Toolbar?>(R.id.toolbar) ?: return
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            // Hidden so the title does not show twice next to toolbar_title.
            setDisplayShowTitleEnabled(false)
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.question_bank_ic_back)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow closes the screen
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onTitleChanged(title: CharSequence?, color: Int) {
        super.onTitleChanged(title, color)
        // A layout without toolbar_title ignores title changes.
        findViewById<TextView?>(R.id.toolbar_title)?.text = title
    }
}

/*
 * Provides a base screen that inflates the subclass layout, reads the login name, runs the
 * subclass init hook and then wires a shared toolbar. The toolbar gets a status-bar gradient, a
 * back chevron that finishes the activity, an opinion button forwarded to
 * PlanModuleKotlin.opinionClickListener, and a title view that mirrors the activity title. Resume
 * and pause are reported to MobclickAgent.
 */
package com.ixdalio.planmodulekotlin.base

import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.ixdalio.planmodulekotlin.PlanModuleKotlin
import com.ixdalio.planmodulekotlin.R
import com.leaf.library.StatusBarUtil
import com.umeng.analytics.MobclickAgent

abstract class BaseActivity: AppCompatActivity() {
    @JvmField var loginName = ""
    @JvmField var currentPage = ""
    @JvmField var currentPageInfo = ""

    fun getLoginName(): String = loginName
    fun setCurrentPage(page: String) { currentPage = page }
    fun setCurrentPageInfo(info: String) { currentPageInfo = info }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before init and initToolBar, since both look up views. The layout has to
        // contain toolbar, opinion and toolbar_title, or those lookups return null.
        setContentView(getLayoutResId())
        loginName = PlanModuleKotlin().getLoginName()
        // Runs before the toolbar becomes the action bar, so subclass init cannot use
        // supportActionBar yet.
        init()
        initToolBar()
    }

    protected abstract fun getLayoutResId(): Int

    protected abstract fun init()

    private fun initToolBar(){
        StatusBarUtil.setGradientColor(this, findViewById<Toolbar>(R.id.toolbar))
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        val actionBar = supportActionBar
        actionBar?.apply {
            setDisplayShowTitleEnabled(false)
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(com.ixdalio.rx.payment.R.drawable.payment_ic_chevron_left)
        }

        findViewById<TextView>(R.id.opinion).setOnClickListener {
            PlanModuleKotlin.opinionClickListener?.onClick(findViewById<TextView>(R.id.opinion))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if(item?.itemId == android.R.id.home){
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onTitleChanged(title: CharSequence?, color: Int) {
        super.onTitleChanged(title, color)
        findViewById<TextView>(R.id.toolbar_title).text = title
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }
}

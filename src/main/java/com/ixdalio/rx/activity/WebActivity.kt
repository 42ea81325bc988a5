/*
 * Shows one web view that loads the page named by the intent extra "Url", styles the toolbar from
 * that page's query parameters, and sends link clicks either to native screens or back into the
 * view. onCreate sets the layout, then the toolbar, then initData. initData configures the
 * settings, installs the page client, the chooser client and the "android" script bridge, loads
 * the page, and applies the theme and title-bar mode. The page client stores each starting page in
 * pageUrl, and the bridge methods check it with Network.isH5Page before acting. File uploads pass
 * through uploadMessageAboveL: onShowFileChooser stores it and onActivityResult answers and clears
 * it under request code 10010.
 */
package com.ixdalio.rx.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.net.toUri

import com.ixdalio.qx.R
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.rongxueanalytics.RXAnalyties
import com.ixdalio.rx.utils.ToastUtils
import com.ixdalio.rx.utils.UserManager
import com.githang.statusbar.StatusBarCompat
import com.google.gson.JsonParser
import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

import java.util.Locale

class WebActivity : AppCompatActivity() {

    /**
     * Set to this in onCreate and null before that; intents, toasts and the casts to Activity all
     * read it.
     */
    var context: Context? = null

    companion object {
        /**
         * Key of the intent extra that holds the page to load; the literal "Url" used elsewhere in
         * this class names the same extra.
         */
        const val URL: String = "Url"
        /**
         * Darkness is one minus the weighted luminance over 255, and 0.3 or more counts as dark.
         * White gives 0 and is light, black gives 1 and is dark. Pure red gives 1 - 76.2/255 ≈
         * 0.70, so it is dark.
         */
        fun isColorDark(color: Int): Boolean {
            val darkness: Double =
                1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(
                    color
                )) / 255;
            // Below 0.3 means a luminance above about 178.5 out of 255.
            if (darkness < 0.3) {
                return false; // It's a light color
            } else {
                return true; // It's a dark color
            }
        }
    }

    /**
     * The layout must be set first, because both setup steps look up views by id. initData runs
     * after initToolsBar and may then recolour or hide the toolbar.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        context = this
        initToolsBar()
        initData()
    }

    private fun initToolsBar() {
        setSupportActionBar(findViewById(R.id.tool_bar))
        supportActionBar?.run {
            setDisplayShowTitleEnabled(false)
            setDisplayHomeAsUpEnabled(true)
        }
        // The toolbar's up arrow behaves like the system back action.
        findViewById<Toolbar>(R.id.tool_bar).setNavigationOnClickListener {
            onBackPressed()
        }
    }

    fun initData() {
        this.findViewById<WebView>(R.id.web).settings.run {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW;
            }

            // Cached resources are used even when stale, and the network is used only when nothing
            // is cached; onDestroy clears this cache, disk files included.
            setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK)
            setDomStorageEnabled(true)
            setDatabaseEnabled(true)
            // The application cache is kept in the app's private files directory.
            val cacheDirPath: String = filesDir.absolutePath
            println("cacheDirPath=" + cacheDirPath)
            setAppCachePath(cacheDirPath)
            setAppCacheEnabled(true)
            javaScriptEnabled = true
            this.allowContentAccess = true
            this.allowFileAccess = true
            // File URLs may not read other files or other origins from script, even though file
            // access itself is on.
            this.allowFileAccessFromFileURLs = false
            this.allowUniversalAccessFromFileURLs = false
            //设置自适应屏幕，两者合用
            setSupportZoom(false) // 不支持缩放
            setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS) //支持内容重新布局
            setTextZoom(100)
            // Together with overview mode, the page is laid out at its viewport width and then
            // shown zoomed out to fit the screen.
            setUseWideViewPort(true) // 关键点
            setLoadWithOverviewMode(true)

        }
        // Page scripts reach the JavaScript class as window.android; its methods are called on a
        // WebView background thread rather than the UI thread.
        findViewById<WebView>(R.id.web).addJavascriptInterface(JavaScript(), "android")

        findViewById<WebView>(R.id.web).webViewClient = object : WebViewClient() {

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Recorded before the page loads, so bridge calls from this page are checked
                // against its own address.
                pageUrl = url
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // The toolbar shows the document's title once loading ends.
                findViewById<TextView>(R.id.toolbar_title).setText(view.title)
            }

            @SuppressLint("NewApi")
            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                // On any certificate error the load is cancelled, so the page is not shown.
                handler.cancel(); // 证书校验失败时不加载
            }

            // Always returns true, so the view never navigates by itself. certPreview links open
            // CertificationActivity, and goToTarget handles every other link; it reloads the view
            // only for http or https.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.contains("certPreview")) {
                    startActivity(
                        Intent(context, CertificationActivity::class.java).putExtra(
                            "Url",
                            url
                        )
                    )
                } else {
                    goToTarget(view, url)
                }
                return true
            }

            // Any load error reported through this callback replaces the page with the bundled
            // error page; the 404 check only prints.
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                if (errorCode == 404) {
                    print("404")
                }

                super.onReceivedError(view, errorCode, description, failingUrl)
                view.loadUrl("file:///android_asset/error.html")
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                super.onReceivedError(view, request, error)
            }
            // Only an HTTP error for the main document, whose URL equals the view's current URL,
            // swaps in the error page; failed subresources are ignored.
            override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
                super.onReceivedHttpError(view, request, errorResponse)
                if (request.url.toString() == view.url) {
                    //主页面http请求出错 显示错误页面
                    view.loadUrl("file:///android_asset/error.html")
                }
            }

        }

        //支持文件上传
        findViewById<WebView>(R.id.web).webChromeClient = object : WebChromeClient() {



            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                if (Build.VERSION.SDK_INT >= 21) {
                    uploadMessageAboveL = filePathCallback;
                    val intent = Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType(fileChooserParams?.acceptTypes?.joinToString(";"));
                    (context as Activity).startActivityForResult(intent, 10010);
                }
                return true;
            }

        }
        // When the extra is missing, nothing is loaded.
        var url = intent.getStringExtra(URL)
        if (url != null) {
            findViewById<WebView>(R.id.web).loadUrl(url)
        }



        // Any exception in the styling below is swallowed, and the toolbar keeps its default look.
        try {
            val parse = Uri.parse(url)

            try {
                // The "#" is added when missing, so "ff0000" and "#ff0000" both parse. A bad
                // colour throws, and the inner catch skips only the theme, so the title-bar mode
                // is still applied.
                var theme = parse.getQueryParameter("theme");
                if (!TextUtils.isEmpty(theme)) {
                    theme =
                        if (theme!!.startsWith("#")) { theme } else {"#${theme}"}
                    val parseColor =
                        Color.parseColor(theme);

                    // Only dark theme colours recolour the status bar and toolbar; light ones
                    // leave the defaults.
                    if (isColorDark(parseColor)) {
                        StatusBarCompat.setStatusBarColor((context as Activity), parseColor)
                        findViewById<Toolbar>(R.id.tool_bar).setBackgroundColor(parseColor)
                    }
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }

            var title = parse.toString().replace("/#/", "/").toUri()
                .getQueryParameter("title_bar_mode")  ?: "".toLowerCase(Locale.CHINA)

            // In transparent mode the web view's constraints are left as laid out, and only the
            // toolbar background and title change.
            if (title == "transparent") {

                findViewById<Toolbar>(R.id.tool_bar).setBackgroundColor(Color.TRANSPARENT)
                findViewById<TextView>(R.id.toolbar_title).visibility = View.GONE
            } else if (title == "none") {
                findViewById<Toolbar>(R.id.tool_bar).visibility = View.GONE
            } else {
                // In the default mode the web view's top is pinned below the toolbar, so the page
                // starts under it.
                var layoutParams =
                    findViewById<WebView>(R.id.web).layoutParams as ConstraintLayout.LayoutParams
                layoutParams.topToTop = ConstraintLayout.LayoutParams.UNSET
                layoutParams.topToBottom = com.ixdalio.app.zyjnts.hebei.R.id.tool_bar
                findViewById<WebView>(R.id.web).layoutParams = layoutParams
                findViewById<TextView>(R.id.toolbar_title).visibility = View.VISIBLE

            }
        } catch (e: java.lang.Exception) {

        }

    }

    private fun goToTarget(webView: WebView, url: String) {
        var url = url
        var uri = Uri.parse(url)
        if (uri.getScheme() == null) {
            url = "http://$url"
            uri = Uri.parse(url)
        }

        val target = uri.getQueryParameter("target")

        if ("topic_list".equals(target, ignoreCase = true)) {

            val intent = Intent(this@WebActivity.context, TopicListActivity::class.java);
            // The whole normalised URL is passed on under "url".
            intent.putExtra("url", uri.toString());
            startActivity(intent)
        } else if ("topic_info".equals(target, ignoreCase = true)) {

            val intent = Intent(context, TopicInfoActivity::class.java)
            intent.putExtra("url", uri.toString());
            startActivity(intent)
        } else if ("course_info".equals(
                target,
                ignoreCase = true
            )
        ) {

            val intent = Intent(context, TaoCourseInfoActivity::class.java)
            // A missing course_id is passed on as null.
            val courseId = uri.getQueryParameter("course_id")

            intent.putExtra("course_id", courseId);
            startActivity(intent)
        } else if ("course_categories".equals(
                target,
                ignoreCase = true
            )
        ) {
            val intent = Intent()
            intent.setClass(this, CourseListActivity::class.java)
            val categoryId = uri.getQueryParameter("category_id")
            val categoryName = uri.getQueryParameter("category_title")

            // The id and title are passed exactly as found, null when absent.
            intent.putExtra("CategoryId", categoryId)
            intent.putExtra("CategoryName", categoryName)
            startActivity(intent)
        } else if ("_blank".equals(target, ignoreCase = true)) {
            // Only the app's own pages get the login name.
            var url = if (!Network.isH5Page(url)) url else uri.buildUpon().appendQueryParameter(
                "login_name", context?.let {
                    // If context is null, the appended login_name value is null.
                    UserManager.getLoginName(
                        it
                    )
                }
            ).build().toString()
            // Opens a new WebActivity, which styles itself from this URL's own theme and
            // title_bar_mode.
            startActivity(Intent(context, WebActivity::class.java).putExtra("Url", url))
        } else if ("qqgroup".equals(target, ignoreCase = true)) {
            try {
                // The deep link is built from a fixed prefix plus this key. A missing key throws
                // at the !!, and so does a device with no app to open the link; both end in the
                // toast.
                var key = uri.getQueryParameter("androidkey")

                var stringBuilder: StringBuilder =
                    StringBuilder()
                stringBuilder.append("mqqopensdkapi")
                    .append("://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D")
                    .append(key!!)

                val intent = Intent()
                intent.setData(Uri.parse(stringBuilder.toString()))
                startActivity(intent)

            } catch (e: Exception) {
                e.printStackTrace()
                ToastUtils.showToast(context, "无法打开")
            }
        } else if ("http".equals(uri.scheme, ignoreCase = true) || "https".equals(
                uri.scheme,
                ignoreCase = true
            )
        ) {
            webView.loadUrl(url)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // The web view gets focus changes too, not only the activity.
        findViewById<WebView>(R.id.web).onWindowFocusChanged(hasFocus);
    }

    override fun onResume() {
        super.onResume()
        // The web view and both analytics agents are resumed here and paused in onPause.
        findViewById<WebView>(R.id.web).onResume()
        MobclickAgent.onResume(this);
        RXAnalyties.onResume(this);
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
        RXAnalyties.onPuase(this);
        findViewById<WebView>(R.id.web).onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The true argument also deletes cached files on disk.
        findViewById<WebView>(R.id.web).clearCache(true)
    }

    // 创建一个 ValueCallback 类型的成员变量，作为文件选择回调的实例
    // 记住这里一定是一个数组
    var uploadMessageAboveL: ValueCallback<Array<Uri>>? = null
    /**
     * Request code 10010 matches the picker started in onShowFileChooser. On cancel the callback
     * gets null; on success it gets a one-item array, or null if no Uri came back. The callback is
     * then cleared either way, so a later chooser request can store a new one.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 10010) {
            if (resultCode != RESULT_OK) {
                if (uploadMessageAboveL != null) {
                    uploadMessageAboveL?.onReceiveValue(null);
                    uploadMessageAboveL = null;
                }
            }
            if (resultCode == RESULT_OK) {
                val result = data?.data;
                if (uploadMessageAboveL != null) {
                    uploadMessageAboveL?.onReceiveValue(result?.let { arrayOf(it) });
                }
                uploadMessageAboveL = null;
            }
        }
    }


    /** The page that the web view shows now; the bridge below answers only the app's own pages. */
    @Volatile
    private var pageUrl: String? = null

    inner class JavaScript {

        @JavascriptInterface
        fun goTo(type: String, url: String) {
            if (!Network.isH5Page(pageUrl)) return
            when (type) {
                "certPreview" -> {
                    startActivity(
                        Intent(context, CertificationActivity::class.java).putExtra(
                            "Url",
                            url
                        )
                    )
                }
            }
        }

        @JavascriptInterface
        fun checkLogin(): String? {
            if (!Network.isH5Page(pageUrl)) return null
            val isLogin = UserManager.isLogin(this@WebActivity)
            if (isLogin) {
                return context?.let { UserManager.getLoginName(it) }
            } else {
                return null
            }

        }

        @JavascriptInterface
        fun callShare(jsonData: String) {
            if (!Network.isH5Page(pageUrl)) return
            runOnUiThread {
                Log.i("===========", jsonData)
                val jsonObject = JsonParser().parse(jsonData).asJsonObject;
                val platformArray = jsonObject.get("platforms").asJsonArray;
                // Each name is turned into a SHARE_MEDIA entry, in the same order as the array.
                val platforms = arrayOfNulls<SHARE_MEDIA>(platformArray.size());
                platformArray.forEachIndexed { index, jsonElement ->
                    platforms[index] = SHARE_MEDIA.convertToEmun(jsonElement.asString);
                }

                val title = jsonObject.get("title").asString
                var text = jsonObject.get("text").asString
                val url = jsonObject.get("url").asString
                val imageString = jsonObject.get("image").asString

                var image: UMImage
                if (TextUtils.isEmpty(imageString)) {
                    image = UMImage(context, R.drawable.ic_launcher_share)
                } else {
                    image = UMImage(context, imageString)
                }

                var shareUrl: String
                var shareTitle: String
                var shareText: String


                shareText = if (TextUtils.isEmpty(text)) "工作用电脑,学习用手机" else text
                shareTitle = if (TextUtils.isEmpty(title)) "职业技能" else title
                shareUrl = if (TextUtils.isEmpty(url)) "http://share.example" else url


                RXAnalyties.onEvent((context as Activity), "SHARE");



                // The share board lists the requested platforms. Picking one builds the web card
                // from the values above and shares it to that platform.
                val share = ShareAction((context as Activity)).setDisplayList(*platforms).setShareboardclickCallback { platform, media ->
                    val web = UMWeb(shareUrl)
                    web.setDescription(shareText)
                    web.setTitle(shareTitle)
                    web.setThumb(image)
                    val shareAction =
                        ShareAction((this@WebActivity.context as Activity)).setPlatform(media).withMedia(web)
                    shareAction.setCallback(object : UMShareListener {
                        override fun onResult(share_media: SHARE_MEDIA) {
                            ToastUtils.showToast(context, "分享成功")
                        }

                        override fun onCancel(share_media: SHARE_MEDIA) {
                        }

                        override fun onStart(share_media: SHARE_MEDIA) {

                        }

                        override fun onError(share_media: SHARE_MEDIA, throwable: Throwable?) {
                            // An error message containing "2008" gets the not-installed toast;
                            // every other error gets the generic failure toast.
                            if ((throwable?.message?:"").contains("2008")) {
                                ToastUtils.showToast(context, "分享失败,未安装应用")
                            } else {
                                ToastUtils.showToast(context, "分享失败")
                            }

                        }
                    })
                    shareAction.share()
                }

                share.open()
            }

        }

        @JavascriptInterface
        fun close() {
            finish()
        }
    }
}

/*
 * Shows one agreement page in a WebView, chosen by the int extra PROTOCOL_TYPE, and reports when
 * the page is shown to two analytics services. initData picks the URL and title and configures the
 * WebView, with a cache mode based on network availability. It then installs error handling that
 * swaps in a bundled error page and loads the URL. onResume and onPause bracket each visit with
 * matching start and end calls.
 */
package com.ixdalio.rx.activity;

import android.os.Build;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.ixdalio.qx.R;
import com.ixdalio.rx.base.BaseActivity;
import com.ixdalio.rx.config.Constants;
import com.ixdalio.rx.rongxueanalytics.RXAnalyties;
import com.ixdalio.rx.utils.NetUtil;
import com.umeng.analytics.MobclickAgent;

public class ProcotolActivity extends BaseActivity {
    @BindView(R.id.Procotol_webview)
    WebView ProcotolWebview;
    /**
     * Intent extra key. The values 9991 to 9994 each set a title; any other value leaves url and
     * title as empty strings.
     */
    public static final String PROTOCOL_TYPE= "ProtocolType";
    private String url="";
    private String title="";
    @Override
    protected void initTitleBar() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_procotol_info;
    }

    @Override
    protected void initData() {
        // A missing extra falls back to 9991.
        int type=getIntent().getIntExtra(PROTOCOL_TYPE, 9991);
        switch (type){
            case 9991:
                url = Constants.REGISTER_ACCOUNT_PROCOTOL;
                title="注册协议";
                break;
            case 9992:
                url = Constants.REGISTER_ACCOUNT_PROCOTOL;
                title="服务协议";
                break;
            case 9993:
                url = Constants.REGISTER_ACCOUNT_PROCOTOL;
                title="隐私政策";
                break;
            case 9994:
                url = Constants.REGISTER_ACCOUNT_PROCOTOL;
                title="认证服务协议";
                break;
        }
        commonTitleTv.setText(title);
        ProcotolWebview.setVisibility(View.VISIBLE);
        // Passing true also removes cached disk files, so the page is fetched again.
        ProcotolWebview.clearCache(true);
        //启用javascript
        WebSettings settings = ProcotolWebview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(false);
        // A fixed 100 percent text zoom keeps the page layout independent of the system font size.
        settings.setTextZoom(100);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // When online the cache is bypassed. When offline, cached content is used if present and
        // the network is tried otherwise.
        if (NetUtil.isNetworkAvalibleService(context)) {
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        ProcotolWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                if (errorCode == 404) {
                    System.out.print("404");
                }
                super.onReceivedError(webView, errorCode, description, failingUrl);
                webView.loadUrl("file:///android_asset/error.html");
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                view.loadUrl("file:///android_asset/error.html");
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // Only an HTTP error for the document currently shown swaps in the error page;
                // failed images or scripts leave the page as it is.
                if (request.getUrl().toString().equals(view.getUrl())) {
                    view.loadUrl("file:///android_asset/error.html");
                }
            }
        });
        ProcotolWebview.loadUrl(this.url);
    }

    @Override
    protected void initSubView() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name here must match the one in onPause so start and end calls pair up.
        MobclickAgent.onPageStart("协议页");
        RXAnalyties.onResume(this,"协议页");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("协议页");
        RXAnalyties.onPuase(this,"协议页");
    }


}

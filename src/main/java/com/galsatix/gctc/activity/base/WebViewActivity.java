/*
 * Hosts one web page inside a native screen. onCreate reads the intent extras, sets up the
 * optional title bar, configures the WebView and loads the address that pageUrl chooses. The
 * page's JavaScript gets its parameters from an H5Params object that is registered before loading.
 * Once the page's own title arrives, it replaces the intent title. A back press steps through the
 * WebView history first and closes the activity only when that history is empty.
 */
package com.galsatix.gctc.activity.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galsatix.gctc.R;
import com.galsatix.gctc.base.GlobalApplication;
import com.galsatix.gctc.common.Constants;
import com.galsatix.gctc.common.IntentConstants;
import com.galsatix.gctc.http.HttpUtils;

/**
 * H5 页面：内部页面（IS_INTERNAL_H5_WEBVIEW）在 H5 根地址下打开，本地加载开启时打开本地副本；其它地址原样打开。
 * 页面参数（WEBVIEW_PARAM_INTENT）由 JS 对象 "jsjkParams" 的 getParams() 取得；WEBVIEW_HAS_NATIVE_TITLEBAR 时显示带返回的标题栏。
 */
public class WebViewActivity extends Activity {

    private WebView mWebView;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        Intent intent = getIntent();
        final TextView title = findViewById(R.id.tv_webview_title);
        title.setText(intent.getStringExtra(IntentConstants.WEBVIEW_TITLEBAR_TITLE));
        boolean hasTitleBar = intent.getBooleanExtra(IntentConstants.WEBVIEW_HAS_NATIVE_TITLEBAR, false);
        // Without the extra the bar is GONE, so its back button stays wired but cannot be tapped.
        findViewById(R.id.rl_webview_titlebar).setVisibility(hasTitleBar ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_webview_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mWebView = findViewById(R.id.webview_content);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // Overwrites the intent title set above, so the visible title is the page's once
                // loading reports one.
                title.setText(pageTitle);
            }
        });
        String params = intent.getStringExtra(IntentConstants.WEBVIEW_PARAM_INTENT);
        // Registered before loadUrl so the first page can already call jsjkParams.getParams(). A
        // missing extra becomes the JSON text "{}", so the page never receives null.
        mWebView.addJavascriptInterface(new H5Params(params == null ? "{}" : params), "jsjkParams");
        mWebView.loadUrl(pageUrl(intent.getStringExtra(IntentConstants.WEBVIEW_URL_INTENT),
                intent.getBooleanExtra(IntentConstants.IS_INTERNAL_H5_WEBVIEW, false)));
    }

    /**
     * Builds the address to load. An external address passes through unchanged, while an internal
     * one is a relative path appended to a base. With local loading on, the path "x.html" becomes
     * LOAD_LOCAL_HTML_COMMON_URL + "x.html". Otherwise it becomes the CURRENT_WEBVIEW_URL base,
     * rerouted by HttpUtils.toServer, + "x.html".
     */
    private String pageUrl(String url, boolean isInternal) {
        if (!isInternal) {
            return url;
        }
        // The flag is read from GlobalApplication's preferences on every call, so changing it
        // affects pages opened afterwards.
        if (((GlobalApplication) getApplicationContext()).isLocalLoadHtml()) {
            return Constants.LOAD_LOCAL_HTML_COMMON_URL + url;
        }
        return HttpUtils.toServer(Constants.CURRENT_WEBVIEW_URL) + url;
    }

    @Override
    public void onBackPressed() {
        // Walks back through pages visited in this WebView before leaving the activity.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 交给 H5 页面的参数
     */
    public static class H5Params {
        private final String mParams;

        H5Params(String params) {
            mParams = params;
        }

        /**
         * Only methods with this annotation are reachable from the page's JavaScript. It returns
         * the same string on every call.
         */
        @JavascriptInterface
        public String getParams() {
            return mParams;
        }
    }
}

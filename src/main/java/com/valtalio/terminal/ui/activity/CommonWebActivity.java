/*
 * Shows a web page whose address and toolbar title come from the WEB_URL and WEB_TITLE intent
 * extras. onCreate shows a loading view and builds the WebView, and onStart loads the address
 * once. When the page's progress reaches 100, the page is revealed and the loading view hidden; a
 * load error shows a retry that reloads the same address. The WebView follows the activity's
 * resume and pause and is detached and destroyed in onDestroy.
 */
package com.valtalio.terminal.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtalio.terminal.R;
import com.valtalio.terminal.ui.LoadingView;
import com.valtalio.terminal.util.StatusBarUtil;

public class CommonWebActivity extends BaseActivity {
    WebView webView;
    String url;
    LoadingView loadingView;

    public static String WEB_URL = "web_url";
    public static String WEB_TITLE = "title";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_web);

        StatusBarUtil.setDefaultStateBar(this, R.color.colorPrimary);

        findViewById(R.id.id_layout_return_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadingView = new LoadingView(this);
        loadingView.showLoading();

        //获取链接
        url = getIntent().getStringExtra(WEB_URL);
        // A missing title extra shows as the text "null" because of the string concatenation
        // below.
        String title = getIntent().getStringExtra(WEB_TITLE);
        ((TextView) findViewById(R.id.textview_toolbar_title)).setText("" + title);

        setupWebView();

    }

    /**
     * Guards against reloading the page each time the activity comes back to the foreground and
     * onStart runs again.
     */
    boolean isLoad;
    @Override
    protected void onStart() {
        super.onStart();
        if (!isLoad) {
            isLoad = true;
            webView.loadUrl(url);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //激活webview为活跃状态，能正常执行网页的响应
        webView.onResume();
    }

    @Override
    public void onPause() {
        //将webview中的视频等置为暂停状态
        webView.onPause();
        // The WebView is paused before the activity's own pause handling, the reverse of the order
        // in onResume.
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // The view is detached from its container before it is stopped, cleared and destroyed.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();

        }

        super.onDestroy();
    }

    private void setupWebView() {
        // Built with the application context and added to the container in code, so the WebView
        // does not hold this activity as its context.
        webView = new WebView(getApplicationContext());
        LinearLayout layoutContainer = (LinearLayout) findViewById(R.id.id_layout_container);
        layoutContainer.addView(webView);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                loadingView.showRetry(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingView.hideRetry();
                        // Retry reloads the address from the intent, not whichever page failed.
                        webView.loadUrl(url);
                    }
                });
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Nothing changes until progress reaches 100; then the page is shown and the
                // loading view hidden.
                if (newProgress == 100) {
                    webView.setVisibility(View.VISIBLE);
                    loadingView.hideLoading();
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        WebSettings settings = webView.getSettings();
        webView.getSettings().setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        //除掉系统漏洞，系统的searchBoxJavaBridge_带来的漏洞
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("searchBoxJavaBridge_");

        CookieManager cookieManager = CookieManager.getInstance();
        // Cookies are accepted process-wide through the shared CookieManager, not just for this
        // WebView.
        cookieManager.setAcceptCookie(true);
    }


}

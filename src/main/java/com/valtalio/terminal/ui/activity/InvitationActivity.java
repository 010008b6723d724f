/*
 * Shows the user's invitation code and link, which arrive in the launch intent as "mCode" and
 * "affiUrl", and loads an affiliate page in a WebView below them. Tapping the code or the link
 * copies it to the clipboard; tapping the QR label loads an image whose URL is the QR endpoint
 * with the code appended. The WebView runs with JavaScript, DOM storage and cookies, retries one
 * failed load, and is detached and destroyed in onDestroy.
 */
package com.valtalio.terminal.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.valtalio.terminal.App;
import com.valtalio.terminal.R;
import com.valtalio.terminal.net.Api;
import com.valtalio.terminal.util.SimpleNetImg;
import com.valtalio.terminal.util.StatusBarUtil;
import com.valtalio.terminal.util.ToastUtil;

public class InvitationActivity extends BaseActivity {
   String mCode;
   String affiUrl;

   WebView webView;
   /**
    * Guards the single retry in onReceivedError; it is never reset, so a second failure during the
    * life of the activity is not retried.
    */
   boolean reloaded;
   TextView tvInviteUrl, tvInviteCode, tvGenQRCode;
   SimpleNetImg imgQRCode;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_invatation);
      StatusBarUtil.setDefaultStateBar(this, R.color.colorPrimary);
      setTopBar();
      setupWebView();

      Intent intent = getIntent();
      mCode = intent.getStringExtra("mCode");
      affiUrl = intent.getStringExtra("affiUrl");

      tvInviteCode = findViewById(R.id.id_invitation_code);
      // Appending "" hands setText a string even when the extra is missing, which then shows as
      // "null".
      tvInviteCode.setText(mCode + "");
      tvInviteUrl = findViewById(R.id.id_invitation_url);
      tvInviteUrl.setText(affiUrl + "");
      tvInviteUrl.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            ClipboardManager clipboard = (ClipboardManager) App.app().getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text", affiUrl);
            // getSystemService can return null; in that case nothing is copied and no toast
            // appears.
            if (clipboard != null) {
               clipboard.setPrimaryClip(clip);
               ToastUtil.show(InvitationActivity.this, "复制成功");
            }
         }
      });
      tvInviteCode.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            ClipboardManager clipboard = (ClipboardManager) App.app().getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text", mCode);
            if (clipboard != null) {
               clipboard.setPrimaryClip(clip);
               ToastUtil.show(InvitationActivity.this, "复制成功");
            }
         }
      });

      tvGenQRCode = findViewById(R.id.id_gen_qrcode);
      imgQRCode = findViewById(R.id.img_affi_url);
      tvGenQRCode.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // The URL is the endpoint followed by the code, e.g. the endpoint plus "ABC123"; the
            // image view stays hidden until the first tap.
            String img = Api.URL_GEN_AFFI_QRCODE + mCode;
            imgQRCode.setVisibility(View.VISIBLE);
            imgQRCode.setImageURL(img);
         }
      });
   }

   void setTopBar() {
      ImageView ivBack = findViewById(R.id.return_back);
      ivBack.setVisibility(View.VISIBLE);
      ivBack.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            InvitationActivity.this.finish();
         }
      });
      TextView textTitle = findViewById(R.id.textview_toolbar_title);
      textTitle.setText("邀请计划");
   }

   void setupWebView() {
      webView = findViewById(R.id.webview);
      webView.setWebViewClient(new WebViewClient(){
         @Override
         public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Reloaded once; a page that fails again is left as it is, not reloaded without end.
            if (!reloaded) {
               reloaded = true;
               webView.loadUrl(Api.TO_AFFILIATE_URL);
            }
         }

         @Override
         public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
         }
      });

      //设置chromeClient
      webView.setWebChromeClient(new WebChromeClient() {
         @Override
         public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
         }
      });

      final WebSettings webSettings = webView.getSettings();
      webView.getSettings().setJavaScriptEnabled(true);
      // A wide viewport with overview mode lays the page out at its declared width and zooms it
      // out to fit the screen.
      webSettings.setUseWideViewPort(true);
      webSettings.setLoadWithOverviewMode(true);
      webSettings.setDomStorageEnabled(true);
      // Drops these three named objects from the JavaScript bridge before the page is loaded.
      webView.removeJavascriptInterface("accessibility");
      webView.removeJavascriptInterface("accessibilityTraversal");
      webView.removeJavascriptInterface("searchBoxJavaBridge_");

      CookieManager cookieManager = CookieManager.getInstance();
      cookieManager.setAcceptCookie(true);

      webView.loadUrl(Api.TO_AFFILIATE_URL);
   }

   @Override
   public void onDestroy() {
      // Teardown order: detach from the parent first, then disable JavaScript, clear history and
      // views, and destroy last, all before super.onDestroy.
      if (webView != null){
         ViewParent parent = webView.getParent();
         if (parent != null) {
            ((ViewGroup) parent).removeView(webView);
         }
         webView.getSettings().setJavaScriptEnabled(false);
         webView.clearHistory();
         webView.clearView();
         webView.removeAllViews();
         webView.destroy();
      }
      super.onDestroy();
   }
}

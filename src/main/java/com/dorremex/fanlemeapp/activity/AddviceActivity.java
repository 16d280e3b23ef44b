/*
 * Shows a fixed web page from WebUrls.memberRequireUrl in a single-column layout with JavaScript
 * on. The loading dialog covers each page load from start to finish, and link taps inside the page
 * do not navigate.
 */
package com.dorremex.fanlemeapp.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.config.WebUrls;
import com.dorremex.fanlemeapp.view.LoadingDialog;

public class AddviceActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_addvice);

        webView = (WebView) findViewById(R.id.webview);
    }

    @Override
    protected void initData() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        webView.loadUrl(WebUrls.memberRequireUrl);

        webSettings.setJavaScriptEnabled(true);
        // The dialog is shown in onPageStarted and dismissed in onPageFinished, so it spans each
        // load.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LoadingDialog.dismissCurrent();

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LoadingDialog.showProgress(AddviceActivity.this, "", true, null);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }
        });
    }

    public void back(View view) {
        finish();
    }
}

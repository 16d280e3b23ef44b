/*
 * Opens the "url" intent extra in a WebView under the "title" extra, with JavaScript, DOM storage,
 * file access and app cache enabled. A loading dialog is shown as each page starts and dismissed
 * when it finishes.
 */
package com.dorremex.fanlemeapp.activity;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.view.LoadingDialog;

public class CommonWebViewActivity extends BaseActivity {
    private WebView webView;
    private TextView tvTitle;
    private String url;
    /**
     * Needs webView from initView and url from initData before it runs. It configures the
     * settings, installs the client and then starts the load.
     */
    private void initWebView() {

        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {// 页面完成
                super.onPageFinished(view, url);
                LoadingDialog.dismissCurrent();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each page start, including links followed inside the WebView, shows the dialog
                // again; onPageFinished dismisses the current one.
                LoadingDialog.showProgress(CommonWebViewActivity.this,"",true,null);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Logs each navigation and falls back to the default behaviour, so the WebView
                // loads the link itself.
                Log.d("年货街1", url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.loadUrl(url);
    }
    @Override
    protected void initView() {
        setContentView(R.layout.activity_recharge);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        webView = (WebView) findViewById(R.id.webview);
    }

    @Override
    protected void initData() {
        tvTitle.setText(getIntent().getStringExtra("title"));
        url = getIntent().getStringExtra("url");
        initWebView();
    }

    public void back(View view) {
        finish();
    }
}

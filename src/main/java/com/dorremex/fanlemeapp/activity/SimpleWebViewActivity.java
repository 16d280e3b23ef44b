/*
 * Shows one web page whose address and title come from the launching intent's "url" and "title"
 * extras, in a WebView with JavaScript and DOM storage on and zoom off. A loading dialog is shown
 * at each page start and dismissed at each finish. The back key walks the page history before
 * closing the activity.
 */
package com.dorremex.fanlemeapp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.view.LoadingDialog;

/**
 * 简单的页面显示activity
 */
public class SimpleWebViewActivity extends BaseActivity {
	
	private WebView webView;
	private TextView titleView ;
	private String url = "";
	private String title = "";
	
	private void initWebView(){
		
		WebSettings webSettings = webView.getSettings();   
		webSettings.setAllowFileAccess(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(false);
		webSettings.setGeolocationEnabled(true);
		webSettings.setAppCacheEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true); 
		webSettings.setUseWideViewPort(true);
        webSettings.setLoadsImagesAutomatically(true);    
        // Returning the default result lets links load inside this WebView.
        webView.setWebViewClient(new WebViewClient(){
        	@Override
        	public void onPageFinished(WebView view, String url) {
        		super.onPageFinished(view, url);
        		LoadingDialog.dismissCurrent();
        	}
        	
        	@Override
        	public void onPageStarted(WebView view, String url, Bitmap favicon) {
        		super.onPageStarted(view, url, favicon);
        		LoadingDialog.showProgress(SimpleWebViewActivity.this, "", true, null);
        	}
        	
        	@Override
        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
        		return super.shouldOverrideUrlLoading(view,url);
        	}
        });
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_simple_webview);
		webView = (WebView)findViewById(R.id.wv_simple_webview);
		titleView = (TextView)findViewById(R.id.tv_title);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		url = intent.getStringExtra("url");
		titleView.setText(title);
		initWebView();
		webView.loadUrl(url);		
	}
	
	// 返回键
	public void back(View view) {
		finish();
	}
	
	// 监听回退键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always returns true, so the default handling never runs: the key steps back while
		// there is page history and closes the activity otherwise.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack(); // 在网页历史中后退
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

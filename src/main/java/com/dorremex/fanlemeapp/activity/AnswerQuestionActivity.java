/*
 * Shows a web page inside a WebView, using the URL and title passed in the launching Intent.
 * initView binds the views and must run first, because initData fills the title, reads the URL,
 * loads the spin animation and then calls initWebView, which configures the WebView and starts
 * loading. The refresh icon spins from each page start until that page finishes, and tapping it
 * reloads the page. A link whose URL contains "goods=" opens GoodsDetailActivity instead of
 * loading in the page. Both the back button and the back key step through the WebView history
 * before the screen closes.
 */
package com.dorremex.fanlemeapp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorremex.fanlemeapp.R;

public class AnswerQuestionActivity extends BaseActivity implements View.OnClickListener{

    private WebView webView;
    private String url ;
    private ImageView refreshView;
    private Animation refreshAnimation;
    private TextView titleView;

    /**
     * Runs last in initData, after url and refreshAnimation are set, because the client below
     * reads refreshAnimation and the final line loads url.
     */
    private void initWebView(){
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
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Stops the spin that onPageStarted began, so the icon stops once loading is done.
                refreshView.clearAnimation();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // refreshAnimation is assigned in initData before this client is installed, so the
                // check only matters if this method runs some other way.
                if(refreshAnimation != null){
                    refreshView.startAnimation(refreshAnimation);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("年货节2",url);
                try {
                    // Everything after the first "goods=" becomes the id: for ".../item?goods=42"
                    // the start index is the marker position plus its 6 characters, giving "42".
                    // For "goods=42&x=1" the id would be "42&x=1", because the substring runs to
                    // the end.
                    if (url.contains("goods=")) {
                        String goodsId = url.substring(url.indexOf("goods=") + 6, url.length());
                        Intent intent = new Intent(AnswerQuestionActivity.this, GoodsDetailActivity.class);
                        intent.putExtra("goodsId", goodsId);
                        startActivity(intent);
                        // Returning true keeps the WebView from also loading the intercepted URL.
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // On any error the URL gets the WebViewClient default handling, the same as a
                    // URL without the marker.
                    return super.shouldOverrideUrlLoading(view, url);
                }

                return super.shouldOverrideUrlLoading(view, url);

            }
        });
        webView.loadUrl(url);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_answer_question);
        titleView = (TextView)findViewById(R.id.tv_title);
        webView = (WebView)findViewById(R.id.webview);
        refreshView = (ImageView)findViewById(R.id.iv_refresh);
        refreshView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        titleView.setText(getIntent().getStringExtra("title"));
        url = getIntent().getStringExtra("url");
        refreshAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_refresh);
        LinearInterpolator interpolator = new LinearInterpolator();
        refreshAnimation.setInterpolator(interpolator);
        initWebView();
    }

    /**
     * Goes back one page in the WebView history if there is one, and otherwise closes the
     * activity.
     */
    public void back(View view){
        if(webView.canGoBack()){
            webView.goBack();
        }else{
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_refresh://刷新
                webView.reload();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key behaves like back(View) while there is history. When there is
        // none, and for every other key, the default handling runs.
        if(keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()){
            webView.goBack();
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }


}

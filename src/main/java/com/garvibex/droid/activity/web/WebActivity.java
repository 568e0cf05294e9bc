/*
 * Shows the page named by the intent's url extra in a WebView with its own back button and title
 * bar. Links matching userPattern are intercepted and open the app's user profile screen with the
 * captured id; every other link loads in the same WebView. The title bar follows the page title,
 * the back key walks the WebView history before closing the activity, and saved state keeps the
 * page currently shown.
 */
package com.garvibex.droid.activity.web;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.BaseActivity;
import com.garvibex.droid.application.Shou65Global;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebActivity extends BaseActivity implements View.OnClickListener {
    WebView wvWeb;
    TextView tvTitle;

    String mUrl;

    /**
     * Captures a 20-character word id after the user path; find() is used, so the match may sit
     * anywhere in the URL.
     */
    Pattern userPattern = Pattern.compile("http://m\\.bookapp\\.example/u/(\\w{20})");

    public WebActivity() {
        super(R.layout.activity_web);
    }

    @Override
    protected void onInitData(Intent intent) {
        mUrl = getIntent().getStringExtra("url");
    }

    @Override
    protected void onInitView() {
        findViewById(R.id.ll_back).setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        wvWeb = (WebView) findViewById(R.id.wv_web);
        wvWeb.setWebViewClient(mWebClient);
        wvWeb.setWebChromeClient(mChromeClient);
        wvWeb.getSettings().setLoadsImagesAutomatically(true);
        wvWeb.getSettings().setBlockNetworkImage(false);
        wvWeb.getSettings().setJavaScriptEnabled(true);
        wvWeb.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        // A value saved in the bundle replaces the intent URL, with the intent value passed as the
        // default.
        mUrl = getBundleString(savedInstanceState, "url", mUrl);
    }

    @Override
    protected void onCreate() {
        // wvWeb is assigned in onInitView, so this must run after it.
        wvWeb.loadUrl(mUrl);
    }

    @Override
    protected void onForeground() {

    }

    @Override
    protected void onBackground() {

    }

    @Override
    protected void onSaveState(Bundle outState) {
        // Saves the page now shown rather than mUrl, so a restored activity reopens where the user
        // was.
        outState.putString("url", wvWeb.getUrl());
    }

    @Override
    protected void onReceiveBroadcast(int action, Intent intent) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns false whether it stepped back in history or closed the activity; after
        // stepping back the title is read straight from the WebView.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (wvWeb.canGoBack()) {
                wvWeb.goBack();
                tvTitle.setText(wvWeb.getTitle());
            } else {
                backUp();
            }

            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    void backUp() {
        finish();
        overridePendingTransition(R.anim.transitions_toright_in, R.anim.transitions_toright_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                backUp();
                break;
        }
    }

    private WebViewClient mWebClient = new WebViewClient() {
        // Always returns true, so the WebView never navigates by itself: user links open the
        // native profile and all others are loaded explicitly. Every URL is logged at error level.
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Matcher matcher = userPattern.matcher(url);
            Log.e("URL", url);
            if (matcher.find()) {
                // 用户主页链接改为打开本地的用户资料页
                String userId = matcher.group(1);
                Shou65Global.startUserProfile(WebActivity.this, userId);
            } else {
                wvWeb.loadUrl(url);
            }

            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Toast.makeText(WebActivity.this, R.string.web_load_fail, Toast.LENGTH_SHORT).show();
        }
    };

    private WebChromeClient mChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            tvTitle.setText(title);
        }
    };
}

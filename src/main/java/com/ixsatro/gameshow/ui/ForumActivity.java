/*
 * Shows one web page inside the app: onCreate reads the url and title extras, puts the title in
 * the shared header and loads the url into a JavaScript-enabled WebView, leaving the page blank
 * when the url is missing or empty.
 */
package com.ixsatro.gameshow.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixsatro.minecraft.R;

/**
 * In-app web page for a banner slide: the "url" and "title" extras (MainActivity).
 */
public class ForumActivity extends BaseActivity {

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum);
        String url = getIntent().getStringExtra(EXTRA_URL);
        String title = getIntent().getStringExtra(EXTRA_TITLE);

        setLeftTitleOnClick();
        setBarTitle(TextUtils.isEmpty(title) ? "" : title);

        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this page, not in an outside browser.
        mWebView.setWebViewClient(new WebViewClient());
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the base class finishes teardown, releasing its page
        // while the screen goes away.
        mWebView.destroy();
        super.onDestroy();
    }
}

/*
 * Activity that loads the URL from the "url" intent extra into a WebView and reports the outcome
 * in one of two ways. It finds views and the layout by resource name at run time through getId.
 * When the page's JavaScript calls the bridge's onResult, the string goes to
 * TwitterWrapper.handleWebLoginResult and the activity closes. The close button and the back key
 * instead finish with RESULT_CANCELED and a "msg" extra, which TwitterWrapper.onActivityResult
 * turns into a failure.
 */
package com.fenvitix.wrapper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

public class TwitterWebActivity extends Activity {
    /**
     * These names are looked up with getIdentifier in this app's package, so they must match the
     * layout and view ids exactly or the lookup returns 0.
     */
    private String ID_LAYOUT_NAME = "activity_twitter_web";
    private String ID_WEBVIEW_NAME = "twitter_web_view";
    private String ID_CLOSE_NAME = "twitter_btn_close";
    private String ID_BACK_NAME = "twitter_btn_back";
    private String ID_TITLE_NAME = "twitter_tv_title";
    private String ID_PROGRESS_NAME = "twitter_bar_progress";

    private WebView mWebView;
    private View mBtnBack;
    private View mBtnClose;
    private TextView mTvTitle;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getId(this, "layout", ID_LAYOUT_NAME));
        // Falls back to an empty URL when the intent carries no "url" extra.
        String url = "";
        if(getIntent() != null && getIntent().getExtras() != null && getIntent().getStringExtra("url") != null)
            url = getIntent().getStringExtra("url");

        mWebView = (WebView) findViewById(getId(this, "id", ID_WEBVIEW_NAME));
        setWebSetting(mWebView.getSettings());

        mTvTitle = (TextView) findViewById(getId(this, "id", ID_TITLE_NAME));

        mBtnBack = findViewById(getId(this, "id", ID_BACK_NAME));
        // Stays disabled until a finished page has history; TwitterWebClient keeps the button in
        // step after each load.
        mBtnBack.setEnabled(false);
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mWebView.canGoBack()) {
                    mWebView.goBack();
                }
            }
        });

        mWebView.setWebViewClient(new TwitterWebClient());
        mProgressBar = (ProgressBar) findViewById(getId(this, "id", ID_PROGRESS_NAME));
        mWebView.setWebChromeClient(new TwitterWebChrome());

        mBtnClose = findViewById(getId(this, "id", ID_CLOSE_NAME));
        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "msg" extra is what TwitterWrapper.onActivityResult needs before it calls
                // onFailure; without it the cancel would be ignored there.
                Intent intent = new Intent();
                intent.putExtra("msg", "user click close");
                TwitterWebActivity.this.setResult(Activity.RESULT_CANCELED, intent);
                TwitterWebActivity.this.finish();
            }
        });

        // Page scripts see this object as the global TwitterWebLogin, so the page reports its
        // result by calling TwitterWebLogin.onResult with a string.
        mWebView.addJavascriptInterface(new TwitterJavascript(), "TwitterWebLogin");
        mWebView.loadUrl(url);
    }

    private void setWebSetting(WebSettings webSetting) {
        webSetting.setDomStorageEnabled(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setDatabaseEnabled(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setSavePassword(true);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setTextZoom(100);
    }

    /**
     * Returns 0 when no resource of that type and name exists in the app's package.
     */
    public int getId(Context context, String defType, String idName) {
        return context.getResources().getIdentifier(idName, defType, context.getPackageName());
    }

    @Override
    public void onBackPressed() {
        // The back key closes the page as the close button does, so the caller is told.
        mBtnClose.performClick();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps the WebView's pause and resume state in step with the activity.
        if (mWebView != null) mWebView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView != null) mWebView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mWebView != null) {
            // Child views are removed before destroy; the WebView must not be used after destroy.
            mWebView.removeAllViews();
            mWebView.destroy();
        }
    }

    private class TwitterWebClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            String title = view.getTitle();
            // Only titles of 1 to 29 characters replace the header text. For example, a
            // 40-character page title is skipped and the previous title stays.
            if(title != null && title.length() > 0 && title.length() < 30) {
                mTvTitle.setText(title);
            }
            // Checked after every page load, so the back button is enabled exactly when the
            // WebView has history to go back to.
            if(view.canGoBack()) {
                mBtnBack.setEnabled(true);
            } else {
                mBtnBack.setEnabled(false);
            }
        }
    }

    private class TwitterWebChrome extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The bar is visible while loading and hidden at 100. For example, 45 shows it at 45,
            // and 100 hides it.
            if(newProgress < 100) {
                mProgressBar.setVisibility(View.VISIBLE);
            } else {
                mProgressBar.setVisibility(View.GONE);
            }
            mProgressBar.setProgress(newProgress);
        }
    }

    private class TwitterJavascript {
        @JavascriptInterface
        public void onResult(final String resultStr) {
            // The page calls in on a background thread; the caller is told on the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // finish without setResult gives the caller RESULT_CANCELED with no data,
                    // which TwitterWrapper.onActivityResult ignores. The callback therefore fires
                    // only once, from here.
                    TwitterWrapper.handleWebLoginResult(resultStr);
                    finish();
                }
            });
        }
    }
}

/*
 * Shows a web page in a full-screen WebView, with the screen title and the URL both taken from the
 * launching Intent's extras. A ProgressBar follows the page load through a custom WebChromeClient
 * and is hidden once loading reaches 100. JavaScript and zoom are enabled, and caching is off, so
 * each visit fetches the page again. The WebView is destroyed when the activity is destroyed.
 */
package com.brivivan.wzldth.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.brivivan.wzldth.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_instructions)
public class Instructions_Activity extends BaseFragmentActivity {

    @ViewInject(R.id.webView)
    WebView webView;
    @ViewInject(R.id.pb)
    ProgressBar pb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reqData();
    }

    @Override
    public void initView() {
        // The title comes from the "mytitle" extra; if the launcher did not supply it,
        // getStringExtra returns null.
        mTitleBar.setTitle(getIntent().getStringExtra("mytitle"));
    }

    @Event({})
    private void setClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        // The page address comes from the "bundleData" extra, which is a different key from the
        // title's.
        String url = getIntent().getStringExtra("bundleData");
        // WebChromeClient reports progress as 0 to 100, so this maximum lets each value go
        // straight into setProgress.
        pb.setMax(100);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // The client is attached before loadUrl so that the first progress callbacks of this load
        // already reach the bar.
        webView.setWebChromeClient(new ProgressChromeClient());
        // With LOAD_NO_CACHE, each load goes to the network instead of reusing a cached copy.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(true);
        webView.loadUrl(url);
    }

    @Override
    public void reqData() {

    }

    /**
     * A non-static inner class, so it can update the activity's pb field directly from the WebView
     * callbacks.
     */
    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            pb.setProgress(newProgress);
            // The bar is only hidden at exactly 100; a load that stops early leaves it visible,
            // and each later load shows it again.
            if (newProgress == 100) {
                pb.setVisibility(View.GONE);
            } else {
                pb.setVisibility(View.VISIBLE);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Destroying the WebView and dropping the reference releases its native resources; the
            // try block keeps a failure here from escaping onDestroy.
            webView.destroy();
            webView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}

/*
 * Shows a help page in a WebView under a title taken from the "title" intent extra, with a back
 * button that closes the screen. setWebView turns on JavaScript, loads the address and keeps link
 * clicks inside the same WebView, while a progress bar follows the load.
 */
package com.brivivan.wzldth.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivivan.wzldth.R;

/**
 * 使用说明
 */

public class Instructions extends AppCompatActivity {

    WebView webView;
    ProgressBar pbProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructions);
        TextView tv_title=(TextView)findViewById(R.id.tv_title);
        webView=(WebView)findViewById(R.id.webView);
        pbProgress=(ProgressBar)findViewById(R.id.pb);
        LinearLayout lin_back=(LinearLayout)findViewById(R.id.lin_back);

        // The same "title" extra is both shown as the heading and passed to query.
        tv_title.setText(getIntent().getStringExtra("title"));

        lin_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        query(getIntent().getStringExtra("title"));
    }

    private void query(String title){
        String url="http://app.example/api/html/instructionsHtml.do";
        if (title.equals("服务协议和隐私政策")) {
            url="http://call.service.example/api/html/exemptDesrcHtml.do";
        }
        setWebView(url);
    }

    private void setWebView(String url){
        WebSettings webSettings=webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webView.getContentHeight();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return  true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is hidden at 100 and shown again with the progress of each later load.
                if (newProgress == 100){
                    pbProgress.setVisibility(View.GONE);
                }else{
                    pbProgress.setVisibility(View.VISIBLE);
                    pbProgress.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.loadUrl(url);
    }

}

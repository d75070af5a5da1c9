/*
 * Shows one page in a WebView. onCreate enables JavaScript plus content and file access while
 * keeping file-scheme pages from reaching other origins, then loads the "url" extra of the
 * launching intent.
 */
package com.b2b.rajan.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import android.support.v7.app.AppCompatActivity;

import com.b2b.rajan.R;

public class CommonWebActivity extends AppCompatActivity {
    public String logTag = "CommonWebActivity";
    public String webUrl;
    public WebView webView;
    public Intent intent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comon_webview);
        webView = (WebView) findViewById(R.id.webview);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);

        intent = getIntent();
        // With no extras, nothing is loaded and the view stays blank.
        if (intent.getExtras() != null) {
            webUrl = intent.getExtras().getString("url");
            Log.d(logTag, "onCreate: " + webUrl);
            webView.loadUrl(webUrl);
        }
    }

}

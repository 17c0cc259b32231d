/*
 * Shows a single web page in a WebView under the base activity's back button and title bar.
 */
package com.jm.jy.actvity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jm.jy.R;
import com.jm.jy.base.NtsBaseActivity;

/**
 * 网页页面：标题为"url_title"，加载"url_key"
 */
public class AllWebViewActivity extends NtsBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_webview);
        Back_Finsh();
        SetMidTitle(getIntent().getStringExtra("url_title"));
        WebView webView = findViewById(R.id.all_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView rather than handing them
        // to an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url_key"));
    }
}

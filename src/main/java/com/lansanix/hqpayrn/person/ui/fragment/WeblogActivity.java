package com.lansanix.hqpayrn.person.ui.fragment;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.lansanix.hqpayrn.common.util.CacheStore;

/** Shows the web page of a clicked home banner; the address comes from CacheStore "logurl_webview". */
public class WeblogActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(CacheStore.getInstance().getString("logurl_webview"));
    }
}

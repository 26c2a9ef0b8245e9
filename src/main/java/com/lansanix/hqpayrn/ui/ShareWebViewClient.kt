/*
 * Keeps every link navigation inside the WebView by loading the URL itself and consuming it.
 */
package com.lansanix.hqpayrn.ui

import android.webkit.WebView
import android.webkit.WebViewClient

class ShareWebViewClient : WebViewClient() {
    public override fun shouldOverrideUrlLoading(webView: WebView, s: String): Boolean {
        webView.loadUrl(s)
        return true
    }
}

/*
 * Shows a web page in an in-app WebView, taking the start address from the launching intent's
 * "KEY_DATA" extra. onCreate lays out the screen below the status bar and configures the WebView.
 * It then installs a download listener, a WebViewClient and a WebChromeClient before loading the
 * address. As pages load, those clients update the progress bar, the title text and the url field.
 * The back key walks the WebView history first, and onDestroy releases the WebView.
 */
package com.norvodex.privacy

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.webkit.DownloadListener
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

class WebAct : AppCompatActivity() {
    private lateinit var webView: WebView
    private lateinit var progressBar: ProgressBar
    private lateinit var titleView: TextView
    /**
     * Holds the start address until the WebViewClient replaces it with each link it loads itself;
     * it stays null if the intent carries no "KEY_DATA" extra.
     */
    private var url: String? = null

    private fun showToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * The system back key steps back through page history and closes the activity only when no
     * earlier page exists, whereas the on-screen back button always finishes at once.
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    @SuppressLint("JavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy_web)
        // This flag lets content draw under the status bar, so the top container is then pushed
        // down by the status bar height to stay visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        applyStatusBarMargin(findViewById(R.id.topContainer))

        // These lateinit views must be assigned here, before any client callback or onBackPressed
        // reads them.
        webView = findViewById(R.id.web_view)
        progressBar = findViewById(R.id.progressbar)
        titleView = findViewById(R.id.titleTxt)

        findViewById<View>(R.id.btn_back).setOnClickListener { finish() }

        val webSettings: WebSettings = webView.settings
        url = intent.getStringExtra("KEY_DATA")

        // Wide viewport plus overview mode scales a page to the screen width; pinch zoom stays on
        // while the on-screen zoom buttons are hidden.
        webSettings.setUseWideViewPort(true)
        webSettings.setLoadWithOverviewMode(true)

        webSettings.setSupportZoom(true)
        webSettings.setBuiltInZoomControls(true)
        webSettings.setDisplayZoomControls(false)

        // A cached copy is used whenever one exists, even if it is stale, so the network is
        // reached only on a cache miss.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK)
        webSettings.setAllowFileAccess(false)
        webSettings.setAllowFileAccessFromFileURLs(false)
        webSettings.setAllowUniversalAccessFromFileURLs(false)
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true)
        webSettings.setLoadsImagesAutomatically(true)

        webSettings.setDefaultTextEncodingName("utf-8")
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS)
        webSettings.setSaveFormData(true)
        webSettings.setGeolocationEnabled(true)
        webSettings.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/")
        webSettings.setDomStorageEnabled(true)
        webSettings.setJavaScriptEnabled(true)
        webView.requestFocus()

        webView.setDownloadListener(object : DownloadListener {
            override fun onDownloadStart(
                url: String?,
                userAgent: String?,
                contentDisposition: String?,
                mimetype: String?,
                contentLength: Long
            ) {
                // Downloads are not saved here: the address is handed to whatever app can view it,
                // and if none exists the request is dropped without notice.
                val uri: Uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                }
            }
        })

        webView.setWebViewClient(object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                // The bar shows from the start of each page load until its finish, so it reappears
                // for every link followed.
                progressBar.setVisibility(View.VISIBLE)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                progressBar.setVisibility(View.GONE)
            }

            override fun onReceivedError(
                view: WebView?, errorCode: Int, description: String?, failingUrl: String?
            ) {
                // Any load error only shows a short toast; the load is not stopped or retried.
                showToast(applicationContext, "加载出错")
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url2: String?): Boolean {
                // Mail and phone links open the matching app; every other link is loaded inside
                // this WebView and true stops any other app from handling it; the url field
                // follows the last link followed.
                if (url2 != null && (url2.startsWith("mailto:") || url2.startsWith("tel:"))) {
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url2)))
                    } catch (e: ActivityNotFoundException) {
                    }
                    return true
                }
                url = url2
                view?.loadUrl(url2)
                return true
            }
        })

        webView.setWebChromeClient(object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, title: String) {
                // The header text follows whatever title each loaded page reports.
                titleView.setText(title)
            }
        })

        // This runs last, so every setting and client above already applies to the first page.
        webView.loadUrl(url)
    }

    // Pushes the view down by the status bar height.
    protected fun applyStatusBarMargin(view: View) {
        // Only these four parent layout types get the margin, and any other leaves the view
        // unmoved. The height is added to the existing margin, so a second call doubles the shift.
        // Because this runs in onCreate before the first layout, editing the params in place takes
        // effect without a new layout request.
        if (view.layoutParams is LinearLayout.LayoutParams) {
            var params: LinearLayout.LayoutParams? =
                view.getLayoutParams() as LinearLayout.LayoutParams
            params!!.topMargin += getStatusBarHeight(applicationContext)

        } else if (view.layoutParams is FrameLayout.LayoutParams) {
            var params: FrameLayout.LayoutParams? =
                view.getLayoutParams() as FrameLayout.LayoutParams
            params!!.topMargin += getStatusBarHeight(applicationContext)

        } else if (view.layoutParams is RelativeLayout.LayoutParams) {
            var params: RelativeLayout.LayoutParams? =
                view.getLayoutParams() as RelativeLayout.LayoutParams
            params!!.topMargin += getStatusBarHeight(applicationContext)

        } else if (view.layoutParams is ConstraintLayout.LayoutParams) {
            var params: ConstraintLayout.LayoutParams? =
                view.getLayoutParams() as ConstraintLayout.LayoutParams
            params!!.topMargin += getStatusBarHeight(applicationContext)
        }
    }

    fun getStatusBarHeight(context: Context): Int {
        // getIdentifier returns 0 when the platform has no such dimension, and the method then
        // returns 0. For example, a 24dp value on a 3.0-density screen yields 72 pixels.
        val resourceId =
            context.applicationContext.resources
                .getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            context.applicationContext.resources.getDimensionPixelSize(resourceId)
        } else 0
    }

    override fun onDestroy() {
        super.onDestroy()
        // webView is destroyed after super.onDestroy, and nothing touches it afterwards.
        webView.destroy()
    }
}

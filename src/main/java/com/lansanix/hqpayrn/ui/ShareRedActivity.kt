/*
 * Shows a web page in a WebView and, from a share button, opens a bottom popup that shares a
 * second URL to WeChat as a web link. onCreate reads both URLs from the launching intent, sets up
 * the WebView and wires the back and share buttons. The share button goes through the companion
 * openSharePopup into showSharePopup. Views are looked up through findCachedView, which keeps
 * findViewById results in a map created on first use.
 */
package com.lansanix.hqpayrn.ui

import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lansanix.hqpayrn.R
import com.lansanix.hqpayrn.wxapi.WxShareUtils

class ShareRedActivity : AppCompatActivity() {
    private var webView: WebView? = null

    companion object {
        /**
         * Forwards to the private showSharePopup, so code holding the activity can open the popup.
         */
        fun openSharePopup(activity: ShareRedActivity, url: String) {
            activity.showSharePopup(url)
        }
    }

    private fun showSharePopup(url: String) {
        val rootView = findViewById<View>(android.R.id.content) as ViewGroup
        // The first child of the content frame is the activity's inflated layout, and the popup is
        // anchored to it.
        val mpopView = rootView.getChildAt(0)

        // 新建一个布局，用来显示弹窗
        val mpopupView =
            LayoutInflater.from(this).inflate(R.layout.share_select, null, false)

        // 拿到要显示的Pop
        val displayMetrics = resources.displayMetrics
        // The popup is full screen width, 500 pixels high, and focusable, so it takes touches and
        // back presses.
        val popupWindow = PopupWindow(
            mpopupView,
            displayMetrics.widthPixels,
            500,
            true
        )
        // With a background set and outside touches enabled, a tap outside the popup closes it.
        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow.isOutsideTouchable = true
        popupWindow.isTouchable = true

        //设置显示的位置
        popupWindow.showAtLocation(mpopView, Gravity.BOTTOM, 0, 0)

        // One listener serves all three buttons, and the last argument to shareWeb is true for
        // wechat and false for wechat_f. Any other id, such as the cancel button, matches no
        // branch and only dismisses the popup.
        val shareClickListener: View.OnClickListener = View.OnClickListener {
            when (it.id) {
                R.id.wechat -> WxShareUtils.shareWeb(
                    this,
                    url,
                    "您获得了一个红包",
                    "星河钱包,让支付更智能",
                    BitmapFactory.decodeResource(resources, R.mipmap.logo, null),
                    true
                )
                R.id.wechat_f -> WxShareUtils.shareWeb(
                    this,
                    url,
                    "您获得了一个红包",
                    "星河钱包,让支付更智能",
                    BitmapFactory.decodeResource(resources, R.mipmap.logo, null),
                    false
                )
            }
            popupWindow.dismiss()
        }
        val wechatBtn = mpopupView.findViewById<View>(R.id.wechat)
        wechatBtn.setOnClickListener(shareClickListener)
        val wechatfBtn = mpopupView.findViewById<View>(R.id.wechat_f)
        wechatfBtn.setOnClickListener(shareClickListener)
        val cancelBtn = mpopupView.findViewById<View>(R.id.share_cance)
        cancelBtn.setOnClickListener(shareClickListener)
    }


    /**
     * Keyed by view id, and created on the first call to findCachedView.
     */
    private var viewCache: HashMap<Int, View?>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webred)
        webView = findViewById<View>(R.id.webview) as WebView
        //设置点击事件
        val goback = findCachedView(R.id.red_back) as TextView
        goback.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })

        // Both extras are required, so a missing one throws at !!. url is the page shown, and
        // urlweb_w is the link that gets shared.
        val url = intent.getStringExtra("url")!!
        val urlweb_w = intent.getStringExtra("urlweb_w")!!
        val webSettings: WebSettings? = webView!!.settings
        webSettings!!.javaScriptEnabled = true
        webSettings!!.allowFileAccess = false
        webSettings!!.builtInZoomControls = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed content mode exists from API 21, hence the check, and it stops HTTPS pages
            // from loading HTTP resources.
            webSettings!!.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        webSettings!!.domStorageEnabled = true
        webView!!.loadUrl(url)
        // Installing this client keeps link navigation inside this WebView.
        webView!!.setWebViewClient(ShareWebViewClient())
        webView!!.loadUrl(url)
        val share = findCachedView(R.id.red_share) as TextView
        share.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                openSharePopup(this@ShareRedActivity, urlweb_w)
            }
        })
    }

    /**
     * Calls findViewById only on a cache miss. A null result is stored too, but a null entry reads
     * as a miss, so that lookup repeats on every call.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap<Int, View?>()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }
}

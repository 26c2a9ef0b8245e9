/*
 * Fetches the logged-in user's payment codes from a merchant REST endpoint, stores each one in
 * CacheStore under an indexed key, and shows the first as a QR code image. initData builds the URL
 * from the user id, adds paging parameters and queues the request. On success, beanSuccess walks
 * the returned JSON array and passes the first code to renderQrCode. renderQrCode draws into an
 * ImageView that it looks up in the layout returned by getLayoutId.
 */
package com.lansanix.hqpayrn.merchant.ui

import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.lansanix.hqpayrn.base.ext.ToastExtKt
import com.lansanix.hqpayrn.base.http.HttpManager
import com.lansanix.hqpayrn.base.util.DisplayUtils
import com.lansanix.hqpayrn.base.util.StringUtils
import com.lansanix.hqpayrn.common.AppContext2
import com.lansanix.hqpayrn.common.bean.BaseBean
import com.lansanix.hqpayrn.common.http.HttpModelCallback
import com.lansanix.hqpayrn.common.ui.TitleBarActivity
import com.lansanix.hqpayrn.common.util.CacheStore
import com.lansanix.hqpayrn.common.util.QrCodeUtils
import com.lansanix.hqpayrn.merchant.R

class ScanListActivity:TitleBarActivity() {

    private fun renderQrCode(code: String) {
        StringUtils.instance.truncateWithStars(code, 4, 6)
        val iv = findViewById<ImageView>(R.id.pc_i2)
        // The QR edge length is 163 dp converted to pixels for this screen, and the app icon
        // bitmap is passed as the logo.
        val bitmap = QrCodeUtils.createQrCode(
            code,
            DisplayUtils.instance.dpToPx(this, 163),
            logo = BitmapFactory.decodeResource(resources, R.mipmap.icon_ls_hqyt_84)
        )
        iv.setImageBitmap(bitmap)
    }

    override fun getLayoutId(): Int? {
        return R.layout.scan_item_image
    }

    override fun initData(savedInstanceState: Bundle?) {

        // The %s placeholder is replaced with the current user's id by the String.format call
        // below.
        var cpUrl = "https://www.merchant-service.example/business-platform.web.services.app-merchant/rest/merchant/v2/%s/paymentCode"
        Log.i("收款url",cpUrl)
        var cpUrl2 = String.format(
            cpUrl,
            AppContext2.getInstance().getUser().id
        )
        var token = HttpManager.FACTORY.get(cpUrl2)
        // Asks for page 0 with a page size of 10.
        token.addIntParam("pageNo", 0)
        token.addIntParam("pageSize", 10)
        val post = token.build(true)
        post.queue(object : HttpModelCallback<BaseBean<JsonArray>>(
            BaseBean.Companion.getBaseType(JsonArray::class.java), null, null
        ) {
            override fun beanSuccess(body: BaseBean<JsonArray>) {
                // Caches every payment code and shows the first one as a QR code
                body.content?.let {

                    var list = ArrayList<String>()
                    // An empty array gives the range 0..-1, so the loop body never runs and no
                    // keys are written.
                    for (i in 0..(it.size() - 1)) {
                        // Each element must be a JSON object, or this cast throws
                        // ClassCastException.
                        var jsonObj = it.get(i) as JsonObject
                        list.add(jsonObj.get("paymentCodeNo").asString)
                        Log.i("二位码获取信息", jsonObj.get("paymentCodeNo").toString())
                        // Keys follow the array index, so three codes are stored as
                        // paymentCodeNo0, paymentCodeNo1 and paymentCodeNo2.
                        CacheStore.getInstance().putString("paymentCodeNo"+i, list!!.get(i))
                    }
                    if (list.isNotEmpty()) {
                        renderQrCode(list!!.get(0))
                    }
                }


            }

            override fun error(err: String?, isNetError: Boolean) {
                // err is asserted non-null here, and a message containing "content" also raises a
                // toast.
                if (err!!.contains("content")) {
                    ToastExtKt.toast(this@ScanListActivity, "success", 0)

                }
                super.error(err, isNetError)
            }
        }, true)
    }

    override fun onResume() {

        super.onResume()

    }

}

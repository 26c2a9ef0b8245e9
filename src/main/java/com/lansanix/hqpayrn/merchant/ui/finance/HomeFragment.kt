/*
 * Drives a merchant home screen that shows today's transaction count and total, up to two recent
 * push messages, an unread-message marker and buttons that open other screens. When the views are
 * set up it also fetches the merchant's payment codes and stores, for each one, a Base64 JPEG QR
 * image and the raw value in CacheStore under index-numbered keys, plus a count. onLazyLoad starts
 * two asynchronous loads: TradeTodayPresenter (presenter) answers in onDataResult, and
 * MessagePresenter (presenter2) answers in onMessages. Both callbacks update fields and then
 * redraw the views. presenter2 and the user-info and event-bus listeners are set up in
 * onCreateView and initViews and released in onDestroyView.
 */
package com.lansanix.hqpayrn.merchant.ui.finance

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.lansanix.hqpayrn.base.ext.ToastExtKt.getFormattedString
import com.lansanix.hqpayrn.base.ext.ToastExtKt
import com.lansanix.hqpayrn.base.http.HttpManager
import com.lansanix.hqpayrn.base.util.ColorUtils
import com.lansanix.hqpayrn.base.util.DisplayUtils
import com.lansanix.hqpayrn.base.util.StringUtils
import com.lansanix.hqpayrn.common.bean.BaseBean
import com.lansanix.hqpayrn.common.bean.MessageBean
import com.lansanix.hqpayrn.common.bean.MessagePackageBean
import com.lansanix.hqpayrn.common.bean.UserInfoBean
import com.lansanix.hqpayrn.common.account.MessagePresenter
import com.lansanix.hqpayrn.common.contract.MessageView
import com.lansanix.hqpayrn.common.launcher.ActivityLauncher
import com.lansanix.hqpayrn.common.http.HttpModelCallback
import com.lansanix.hqpayrn.common.prefs.SharedPrefs
import com.lansanix.hqpayrn.common.ui.DefaultPatternCheckingActivity
import com.lansanix.hqpayrn.common.ui.MessageActivity
import com.lansanix.hqpayrn.common.ui.ScanActivity
import com.lansanix.hqpayrn.common.ui.fragment.BaseMvpFragment
import com.lansanix.hqpayrn.common.AppContext2.UserInfoListener
import com.lansanix.hqpayrn.common.AppContext2
import com.lansanix.hqpayrn.common.util.Analytics
import com.lansanix.hqpayrn.common.util.CacheStore
import com.lansanix.hqpayrn.common.util.QrCodeUtils
import com.lansanix.hqpayrn.merchant.R
import com.lansanix.hqpayrn.merchant.callback.BalanceCallback
import com.lansanix.hqpayrn.merchant.payment.TradeTodayPresenter
import com.lansanix.hqpayrn.merchant.ui.BillActivity
import com.lansanix.hqpayrn.merchant.ui.MerchantCalculatorActivity
import com.lansanix.hqpayrn.merchant.ui.MerchantMoreActivity
import com.lansanix.hqpayrn.merchant.ui.RechargeActivity
import com.lansanix.hqpayrn.merchant.ui.ScanfirstinActivity
import com.lansanix.hqpayrn.merchant.ui.WaterActivity
import com.lansanix.hqpayrn.merchant.ui.WithDrawActivity
import com.lansanix.hqpayrn.merchant.MerchantPresenter

import java.io.ByteArrayOutputStream

class HomeFragment : BaseMvpFragment<BalanceCallback, TradeTodayPresenter>(), BalanceCallback, MessageView,
    UserInfoListener, Analytics.ResultListener {
    /**
     * Created and attached in onCreateView and cancelled and detached in onDestroyView. It stays
     * null before onCreateView, and while it is null requestMessages does nothing.
     */
    private var presenter2: MessagePresenter? = null
    /**
     * Holds the last list passed to showNotifications, so initViews can redraw it when the view is
     * rebuilt.
     */
    private var messages: ArrayList<MessageBean>? = null
    /**
     * Starts at 0 and is replaced only by a non-null "num" in onDataResult. initViews draws
     * whatever value it holds.
     */
    private var transactionCount = 0
    private var totalAmount = 0.0

    /**
     * The response comes back asynchronously through onMessages. The user's request name and the
     * fixed arguments are passed as given.
     */
    private fun requestMessages() {
        presenter2?.loadPushMessages(
            AppContext2.getInstance().user.getRequestName(true),
            0, 2, true
        )
    }

    /**
     * Uses the current user's id, and the result comes back through onDataResult. Nothing is sent
     * while presenter is null.
     */
    private fun requestHomeStatistics() {
        presenter?.loadTradeToday(AppContext2.getInstance().user.id)
    }

    /**
     * Builds a QR image of the given value, 163 dp wide after conversion to pixels, with the
     * common logo mipmap drawn in. The !! throws if QrCodeUtils returns null.
     */
    private fun generateQrBitmap(currentUserPhone: String): Bitmap {
        StringUtils.instance.truncateWithStars(currentUserPhone, 4, 6)
        return QrCodeUtils.createQrCode(
            currentUserPhone,
            DisplayUtils.instance.dpToPx(requireContext(), 163),
            logo = BitmapFactory.decodeResource(resources, com.lansanix.hqpayrn.common.R.mipmap.icon_ls_hqyt_84)
        )!!
    }

    // 显示通知消息
    private fun showNotifications(messages: ArrayList<MessageBean>?) {
        // The list is stored even when it is null or empty. In that case no view is touched, so
        // rows shown earlier stay visible.
        this.messages = messages
        if (messages?.isNotEmpty() == true) {
            var amountDesp = ""
            val centerNotify = requireView().findViewById<LinearLayout>(R.id.center_notify)
            centerNotify.visibility = View.VISIBLE
            if (messages.size >= 1) {
                val notify1 = requireView().findViewById<LinearLayout>(R.id.notify1)
                notify1.visibility = View.VISIBLE
                // A null money gives an empty suffix. Otherwise the suffix is a space plus the
                // amount formatted with money_china_params.
                amountDesp = messages[0].money?.toDouble()?.let {
                    " " + getFormattedString(
                        R.string.money_china_params,
                        context, it
                    )
                } ?: ""
                val message1 = "${messages[0].subTitle} $amountDesp"
                val notify1Name = requireView().findViewById<TextView>(R.id.notify1_name)
                // Only the last amountDesp.length characters are coloured. Example: a 4-character
                // subTitle and a 6-character suffix give an 11-character text (4 + 1 + 6), so
                // characters 5 to 11 turn red and the joining space does not. An empty suffix
                // gives the empty range 11 to 11.
                notify1Name.text = StringUtils.instance.setTextColorRange(
                    message1,
                    message1.length - amountDesp.length,
                    message1.length,
                    ColorUtils.instance.getColor(requireContext(), R.color.price_red)
                )
                val notify1Time = requireView().findViewById<TextView>(R.id.notify1_time)
                notify1Time.text = messages[0].aliasTime
            }
            // Entries after the second are never shown.
            if (messages.size >= 2) {
                val notify2 = requireView().findViewById<LinearLayout>(R.id.notify2)
                notify2.visibility = View.VISIBLE
                amountDesp = messages[1].money?.toDouble()?.let {
                    " " + getFormattedString(
                        R.string.money_china_params,
                        context, it
                    )
                } ?: ""
                val message2 = "${messages[1].subTitle} $amountDesp"
                val notify1Name = requireView().findViewById<TextView>(R.id.notify2_name)
                notify1Name.text = StringUtils.instance.setTextColorRange(
                    message2,
                    message2.length - amountDesp.length,
                    message2.length,
                    ColorUtils.instance.getColor(requireContext(), R.color.price_red)
                )
                val notify2Time = requireView().findViewById<TextView>(R.id.notify2_time)
                notify2Time.text = messages[1].aliasTime
            } else {
                // Hides the second row when the new list has one entry, so an older second message
                // does not stay on screen.
                val notify2 = requireView().findViewById<LinearLayout>(R.id.notify2)
                notify2.visibility = View.GONE
            }
        }
    }

    /**
     * Draws the count through the home_top_transaction format string and the amount with two
     * decimals. On first creation these are 0 and 0.0.
     */
    private fun updateStatsView() {
        val homeTransaction = requireView().findViewById<TextView>(R.id.home_transaction)
        homeTransaction.text = getFormattedString(R.string.home_top_transaction, context, transactionCount)
        val homeMoney = requireView().findViewById<TextView>(R.id.home_money)
        homeMoney.text = StringUtils.instance.formatDouble(totalAmount, 2)
    }

    override fun onCameraPermission(granted: Boolean) {
        super.onCameraPermission(granted)
        if (granted) {
            // Writes the "scan_user" marker before ScanActivity starts with request code 100. A
            // denial does nothing beyond super.
            CacheStore.getInstance().putString("scan_user", "com")
            ScanActivity.Companion.startForResult(100, this@HomeFragment)
        }
    }


    override fun initViews(savedInstanceState: Bundle) {
        // Resets the first cached QR slot. A response with at least one code overwrites it, and
        // "paymentCodeNonub" is not reset here.
        CacheStore.getInstance().putString("paymentCodeNo0", "0")
        val paymentCodeUrl = "https://www.merchant-api.example/business-platform.web.services.app-merchant/rest/merchant/v2/%s/paymentCode"
        // The user id fills the %s in the path.
        val url = String.format(paymentCodeUrl, AppContext2.getInstance().user.id)

        // Fetches the merchant's payment codes and caches a QR image and the raw value of each
        val request = HttpManager.FACTORY.get(url)
        // Asks for the first page of up to 10 codes.
        request.addIntParam("pageNo", 0)
        request.addIntParam("pageSize", 10)
        request.build(true).queue(
            object : HttpModelCallback<BaseBean<JsonArray>>(BaseBean.Companion.getBaseType(JsonArray::class.java), null, null) {
                override fun beanSuccess(modelBean: BaseBean<JsonArray>) {
                    val paymentCodeNoArray = modelBean.content
                    if (paymentCodeNoArray != null) {
                        val paymentCodeNoList = ArrayList<String>()
                        Log.i("aaaabbbb", "" + paymentCodeNoArray.size().toString())
                        var count = 0
                        // For i codes the keys are paymentCodeNo0 to paymentCodeNo(i-1) and
                        // paymentCodeNo_id0 to paymentCodeNo_id(i-1). For example, 3 codes write
                        // six keys and set paymentCodeNonub to "3". Keys left by an earlier,
                        // longer response are not removed. An element that is not a JSON object,
                        // or has no "paymentCodeNo", throws.
                        for (i in 0 until paymentCodeNoArray.size()) {
                            count++
                            paymentCodeNoList.add(((paymentCodeNoArray[i]) as JsonObject).get("paymentCodeNo").asString)
                            Log.i("二位码获取信息", ((paymentCodeNoArray[i]) as JsonObject).get("paymentCodeNo").toString())


                            CacheStore.getInstance().putString(
                                "paymentCodeNo$i",
                                encodeBitmapToBase64(generateQrBitmap(paymentCodeNoList[i]))
                            )
                            Log.i(
                                "paymentCodeNo",
                                encodeBitmapToBase64(generateQrBitmap(paymentCodeNoList[i]))
                            )

                            Log.i("paymentCodeNo_codes", "" + paymentCodeNoList[i])
                            CacheStore.getInstance().putString("paymentCodeNo_id" + i, "" + paymentCodeNoList[i])
                        }
                        Log.i("paymentCodeNonub", count.toString())
                        // Equals the array size. An empty array stores "0". Null content writes
                        // nothing, so the earlier count remains.
                        CacheStore.getInstance().putString("paymentCodeNonub", count.toString())

                    }


                }

                override fun error(error: String?, showToast: Boolean) {
                    error?.contains("content")
                    super.error(error, showToast)
                }
            }, true
        )

        requireView().findViewById<TextView>(R.id.home_sk).setOnClickListener {
            MerchantCalculatorActivity.launcher.start(context)
        }
        requireView().findViewById<TextView>(R.id.home_bill).setOnClickListener {
            BillActivity.start(context)
        }
        requireView().findViewById<TextView>(R.id.home_more).setOnClickListener {
            MerchantMoreActivity.start(context)
        }
        requireView().findViewById<TextView>(R.id.home_cz).setOnClickListener {
            RechargeActivity.launcher.start(context)
        }
        // Asks for camera permission and then opens a screen named only by its class-name string
        // through ActivityLauncher.
        requireView().findViewById<TextView>(R.id.erweima_main).setOnClickListener {
            requestCameraPermission()
            ActivityLauncher.Builder(requireContext()).setClassName(
            "com.lansanix.hqpayrn.ui.Scanlist_Activity").build().launch()
        }
        requireView().findViewById<TextView>(R.id.home_tx).setOnClickListener {
            // A missing "success" preference reads as "", so the withdraw screen opens. Only the
            // exact value "success" opens DefaultPatternCheckingActivity with "7".
            if (SharedPrefs.companion.requireInstance().getNonNullString("success", "")
                    .equals("success")
            ) DefaultPatternCheckingActivity.companion.start(
                context,
                "7"
            ) else {
                WithDrawActivity.launcher.start(context)
            }
        }
        requireView().findViewById<TextView>(R.id.home_water).setOnClickListener {
            WaterActivity.launcher.start(context)
        }
        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.home_srfl)
        // Reruns both loads and refreshes the wallet. onComplete turns the spinner off.
        swipeRefreshLayout.setOnRefreshListener {
            onLazyLoad()
            MerchantPresenter.getInstance().refreshWallet()
        }
        requireView().findViewById<ImageButton>(R.id.home_add).setOnClickListener {
            val paymentCodeNonub = CacheStore.getInstance().getString("paymentCodeNonub");
            CacheStore.getInstance().putString("paincode", "1")
            CacheStore.getInstance().putString("sys_back", "1")
            Log.i("paymentCodeNo_a", paymentCodeNonub ?: "")
            // If the count was never cached, the value is null and Kotlin's nullable equals
            // returns false, so only the permission request runs. Both branches request
            // permission, and a grant leads to onCameraPermission and ScanActivity.
            if (paymentCodeNonub.equals("0") || paymentCodeNonub.equals("-1")) {
                requestCameraPermission()
                startActivity(Intent(context, ScanfirstinActivity::class.java))
            } else {
                requestCameraPermission()
            }
        }
        requireView().findViewById<LinearLayout>(R.id.center_notify).setOnClickListener {
            MessageActivity.launcher.start(requireContext(), true)
        }
        // Registers the listener first and then applies the current user info right away, so the
        // unread marker is correct without waiting for a change.
        AppContext2.getInstance().addListener(this@HomeFragment)
        onUserInfoChanged(AppContext2.getInstance().userInfo)
        // Redraws the stats and messages from the fields, which keep the values from before a view
        // rebuild.
        updateStatsView()
        showNotifications(messages)
        // Uses the same code 12 that onResult checks and onDestroyView unregisters.
        Analytics.EventBus.register(this@HomeFragment, 12)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    override fun onLazyLoad() {
        requestHomeStatistics()
        requestMessages()
    }

    override fun onUserInfoChanged(userInfoBean: UserInfoBean) {
        // A blank phone never overwrites the stored one.
        if (userInfoBean.phone.length > 0) {
            SharedPrefs.companion.requireInstance().putString("phone", userInfoBean.phone)
        }
        val mUnReadIcon = requireView().findViewById<ImageView>(R.id.home_unRead)
        mUnReadIcon.visibility = if (userInfoBean.haveUnReadMessage()) View.VISIBLE else View.GONE
    }

    override fun shouldHandleResult(args: Any?): Boolean = false

    /**
     * Encodes as JPEG at quality 80. Base64.DEFAULT wraps the output into lines.
     */
    fun encodeBitmapToBase64(bmp: Bitmap): String {
        val baos = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.JPEG, 80, baos)
        val bytes = baos.toByteArray()
        return Base64.encodeToString(bytes, Base64.DEFAULT)
    }

    override fun createPresenter(): TradeTodayPresenter = TradeTodayPresenter()

    override fun onResult(requestCode: Int, result: String) {
        // Any other request code, and the result string, are ignored.
        if (requestCode == 12) {
            onLazyLoad()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Created after the base view is built and attached with this fragment as the MessageView
        // that receives onMessages.
        presenter2 = MessagePresenter()
        presenter2?.attach(this@HomeFragment)
        return view
    }

    override fun onDataResult(tradeTodayBean: BaseBean<JsonObject>) {
        // On success with null content nothing changes. On failure the server's errorMsg is shown
        // as a toast.
        if (tradeTodayBean.isSuccess) {
            val content = tradeTodayBean.content
            if (content != null) {
                // A missing or JSON-null "num" or "sum" keeps the previous value instead of
                // resetting it to zero.
                transactionCount =
                    content.get("num")?.takeUnless { it.isJsonNull }?.asInt ?: transactionCount
                totalAmount =
                    content.get("sum")?.takeUnless { it.isJsonNull }?.asDouble ?: totalAmount
                updateStatsView()
            }
        } else {
            ToastExtKt.toast(requireContext(), tradeTodayBean.errorMsg, 0)
        }
    }

    /**
     * On success, content.page replaces the shown messages. Null content keeps the old ones, and a
     * failure shows errorMsg.
     */
    override fun onMessages(messagePackageBeanBaseBean: BaseBean<MessagePackageBean>) {
        if (messagePackageBeanBaseBean.isSuccess) {
            val content = messagePackageBeanBaseBean.content
            if (content != null) {
                showNotifications(content.page)
            }
        } else {
            ToastExtKt.toast(requireContext(), messagePackageBeanBaseBean.errorMsg, 0)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels pending message requests before detaching, and undoes the listener and event-bus
        // registrations made in initViews.
        presenter2?.cancelAllRequest()
        presenter2?.detach()
        AppContext2.getInstance().removeListener(this@HomeFragment)
        Analytics.EventBus.unregister(this@HomeFragment, 12)
    }

    /**
     * Stops the pull-to-refresh spinner whatever args holds, after the base handling.
     */
    override fun onComplete(args: Any?) {
        super.onComplete(args)
        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.home_srfl)
        swipeRefreshLayout.isRefreshing = false
    }
}

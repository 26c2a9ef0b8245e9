/*
 * Renders the personal-assistant home screen: the balance and unread count, a banner carousel, up
 * to two recent messages, a red-envelope state and shortcut buttons to other screens.
 * `initViews(Bundle)` sets default visibilities, caches the pager views and queues three HTTP
 * requests whose callbacks fill the banner list, the red-envelope share link and the "received"
 * flag. Messages travel through `MessagePresenter`: `requestUserData` asks for them, `onMessages`
 * hands the page to `updateNotices`, and `onComplete` stops the pull-to-refresh spinner. User info
 * arrives through `AppContext2` listener callbacks, and Analytics event 13 triggers a message
 * reload; both registrations are undone in `onDestroyView`.
 */
package com.lansanix.hqpayrn.person.ui.fragment

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.backends.pipeline.PipelineDraweeController
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.lansanix.hqpayrn.base.ext.ToastExtKt
import com.lansanix.hqpayrn.base.ext.ToastExtKt.getFormattedString
import com.lansanix.hqpayrn.base.http.HttpManager
import com.lansanix.hqpayrn.base.util.ColorUtils
import com.lansanix.hqpayrn.base.util.StringUtils
import com.lansanix.hqpayrn.common.account.MessagePresenter
import com.lansanix.hqpayrn.common.bean.BaseBean
import com.lansanix.hqpayrn.common.bean.MessageBean
import com.lansanix.hqpayrn.common.bean.MessagePackageBean
import com.lansanix.hqpayrn.common.bean.UserInfoBean
import com.lansanix.hqpayrn.common.contract.MessageView
import com.lansanix.hqpayrn.common.http.HttpModelCallback
import com.lansanix.hqpayrn.common.launcher.ActivityLauncher
import com.lansanix.hqpayrn.common.prefs.SharedPrefs
import com.lansanix.hqpayrn.common.ui.DefaultPatternCheckingActivity
import com.lansanix.hqpayrn.common.ui.MessageActivity
import com.lansanix.hqpayrn.common.ui.ScanActivity
import com.lansanix.hqpayrn.common.ui.fragment.BaseMvpFragment
import com.lansanix.hqpayrn.common.AppContext2.UserInfoListener
import com.lansanix.hqpayrn.common.AppContext2
import com.lansanix.hqpayrn.common.util.Analytics
import com.lansanix.hqpayrn.common.util.CacheStore
import com.lansanix.hqpayrn.person.R
import com.lansanix.hqpayrn.person.PersonPresenter
import com.lansanix.hqpayrn.person.ui.PersonBankActivity
import com.lansanix.hqpayrn.person.ui.PersonMoreActivity
import com.lansanix.hqpayrn.person.ui.PersonPayCodeActivity
import com.lansanix.hqpayrn.person.ui.PersonRechargeActivity
import com.lansanix.hqpayrn.person.ui.PersonWithDrawActivity

/**
 * 个人助手首页
 */
class PersonHomeFragment : BaseMvpFragment<MessageView, MessagePresenter>(), MessageView, UserInfoListener, Analytics.ResultListener {

    /**
     * Created in `setupBanner` once the banner response arrives, so it stays null until then.
     */
    private var bannerPager: BannerPager? = null
    /**轮播 */
    private var viewPager: ViewPager? = null
    /**轮播图标题 */
    private var pagerTitle: TextView? = null
    /**轮播图点 */
    private var dotLayout: LinearLayout? = null
    /**
     * One dot per banner image, produced by `createDots` and handed to `BannerPager`.
     */
    private var dotViews: List<View>? = null
    /**
     * Last list passed to `updateNotices`; `initViews` redraws it, and it is null on first
     * creation, so nothing is drawn then.
     */
    private var messages: ArrayList<MessageBean>? = null

    /**
     * Reset to an empty list in `initViews(Bundle)` and then appended to by the banner response
     * before `setupBanner` reads it.
     */
    private var bannerList: MutableList<BannerItem>? = null
    /**
     * Both stay empty until the red-envelope activity response sets them; the `ph_red` click does
     * nothing while `shareUrl` is empty.
     */
    private var activityId: String? = ""
    private var shareUrl: String? = ""

    override fun getLayoutId(): Int {
        return R.layout.fragment_person_home
    }

    /**
     * Builds a 16x16 dot with 4 px side margins and a freshly generated id, posts its insertion
     * into `parent` to the UI thread through `AddViewRunnable`, and returns the id so the caller
     * can look the view up.
     */
    private fun addDotView(parent: LinearLayout?, background: Drawable?): Int {
        val view = View(requireContext())
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.width = 16
        params.height = 16
        params.setMargins(4, 0, 4, 0)
        view.layoutParams = params
        view.background = background
        view.id = View.generateViewId()
        activity!!.runOnUiThread(AddViewRunnable(parent, view))
        return view.id
    }

    /**
     * Adds `count` dots and collects each one by looking up the id that `addDotView` returned; a
     * count of zero yields an empty list.
     */
    private fun createDots(parent: LinearLayout?, background: Drawable?, count: Int): List<View> {
        val list = ArrayList<View>()
        for (i in 0 until count) {
            list.add(findView(addDotView(parent, background)))
        }
        return list
    }

    /**
     * Runs on lazy load and also on pull-to-refresh, reloading the message preview each time.
     */
    override fun onLazyLoad() {
        super.onLazyLoad()
        requestUserData()
    }

    /**
     * Called by `AppContext2` for this registered listener whenever user info changes.
     */
    override fun onUserInfoChanged(info: UserInfoBean) {
        updateUserInfo(info)
    }

    override fun shouldHandleResult(result: Any?): Boolean {
        return false
    }

    /** 加载用户消息  */
    private fun requestUserData() {
        // The reply arrives in `onMessages`, or in `onComplete` once loading finishes.
        presenter?.loadPushMessages(AppContext2.getInstance().getUser().getRequestName(
                false), 0, 2, false)
    }

    /**
     * Turns `bannerList` into Fresco image views, one per item, and starts a `BannerPager` over
     * them with one dot per view; it reads `viewPager`, `pagerTitle` and `dotLayout`, so
     * `initViews()` must have run first.
     */
    private fun setupBanner() {
        // Only eight view ids are available; a banner past the eighth gets none.
        val ids = intArrayOf(R.id.pager_image1, R.id.pager_image2, R.id.pager_image3, R.id.pager_image4, R.id.pager_image5, R.id.pager_image6, R.id.pager_image7, R.id.pager_image8
        )
        // Indexed in step with `bannerList`, so `paths[i]` holds the link of the i-th banner.
        val paths = arrayOfNulls<String>(bannerList!!.size)
        val draweeViews = ArrayList<SimpleDraweeView>()

        for ((i,v) in bannerList!!.withIndex()) {
            paths[i] = v.link
            val view = SimpleDraweeView(requireContext())
            // A 1.78 width-to-height ratio, with the image request resized to 1280x720, keeps each
            // banner at roughly 16:9.
            view.setAspectRatio(1.78f)
            view.layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(v.imageUrl)).setResizeOptions(ResizeOptions(1280, 720)).build()
            val request = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest).setOldController(view.controller).build()
            view.controller = request as PipelineDraweeController
            if (i < ids.size) view.id = ids[i]
            // The `BannerItem` is stored as the tag so the view can be bound to its item
            // afterwards.
            view.tag = v
            ViewUtilsKt.bindView(view, requireContext())
            paths[i] = v.link
            draweeViews.add(view)
        }
        // Every dot gets the focused drawable; the dot count equals the number of image views.
        dotViews = createDots(dotLayout, getDrawable(requireContext(), R.drawable.ic_dot_focused), draweeViews.size)
        bannerPager = BannerPager(requireContext(), viewPager, pagerTitle, dotViews, 2000)
        bannerPager!!.setData(draweeViews, paths)
        bannerPager!!.setupViews()
        bannerPager!!.start()
        bannerPager!!.setBannerItems(bannerList)
    }


    /**
     * Sets the "no banner" and "not received" states as defaults before any response arrives, then
     * wires the views and starts the requests.
     */
    override fun initViews(savedInstanceState: Bundle) {
        findView<View>(R.id.framen_person).visibility = View.GONE
        findView<View>(R.id.log_person).visibility = View.VISIBLE
        findView<View>(R.id.zhb_true).visibility = View.GONE
        findView<View>(R.id.red_false).visibility = View.VISIBLE
        // A fresh list here means a repeated `initViews` call does not add banners to the ones
        // already loaded.
        bannerList = ArrayList()
        initViews()


        Log.i("pictureUrl","https://www.wallet.example/business-platform.web.services.app-individual/api/user/v2/" + AppContext2.getInstance().getUser().registerName + "/bannerPictureList")

        // Each entry in the returned array supplies a relative `pictureUrl`, which gets a fixed
        // site prefix, and a `pictureLink`, and becomes one `BannerItem`; a null content leaves
        // the defaults in place.
        HttpManager.FACTORY.get("https://www.wallet.example/business-platform.web.services.app-individual/api/user/v2/" + AppContext2.getInstance().getUser().registerName + "/bannerPictureList").build(true).queue(object : HttpModelCallback<BaseBean<JsonArray>>(BaseBean.Companion.getBaseType(JsonArray::class.java), null, null) {
            override fun beanSuccess(baseBean: BaseBean<JsonArray>) {
                val json_array = baseBean.content
                if (json_array != null) {

                    val codes = ArrayList<String>()
                    val links = ArrayList<String>()
                    Log.i("json_array.size()", json_array!!.size().toString())
                    for (i in 0 until json_array!!.size()) {
                        val o = json_array!!.get(i) as JsonObject
                        codes.add(o.get("pictureUrl").asString)
                        links.add(o.get("pictureLink").asString)

                        Log.i("pictureUrl_111_222", o.get("pictureLink").asString)
                        Log.i("pictureUrl_111", "https://www.wallet.example" + codes[i])
                        bannerList!!.add(BannerItem(1, "图片", "1", "https://www.wallet.example" + codes[i], links.get(i).toString()))
                    }

                    Log.i("codessize", "" + codes.size)
                    // An empty array keeps the fallback view and hides the carousel frame;
                    // `setupBanner` still runs, with zero images and zero dots.
                    if (codes.size == 0) {
                        findView<View>(R.id.framen_person).visibility = View.GONE
                        findView<View>(R.id.log_person).visibility = View.VISIBLE
                    } else {
                        findView<View>(R.id.framen_person).visibility = View.VISIBLE
                        findView<View>(R.id.log_person).visibility = View.GONE
                    }
                    setupBanner()
                }
            }

            // A message containing "content" is only logged; every error is then passed to the
            // base callback.
            override fun error(msg: String?, isNetWork: Boolean) {
                if (msg!!.contains("content")) {
                    Log.i("pictureerror","pictureerror")
                }
                super.error(msg, isNetWork)
            }

        }, true)


        /**
         * 查看银行卡
         */
        findView<View>(R.id.ph_bank).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                PersonBankActivity.launcher.start(requireContext())
            }
        })
        /**
         * 充值
         */
        findView<View>(R.id.ph_cz).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                PersonRechargeActivity.launch(requireContext())
            }
        })
        /**
         * 提现
         */
        findView<View>(R.id.ph_tx).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A stored "success" flag sends withdrawal through the pattern-check screen,
                // passing "8"; otherwise it opens the withdraw screen directly.
                if (SharedPrefs.companion.requireInstance().getString("success", null).equals("success")) {
                    DefaultPatternCheckingActivity.companion.start(requireContext(), "8")
                } else {
                    PersonWithDrawActivity.launch(requireContext())
                }
            }
        })
        /**
         * 付款码
         */
        findView<View>(R.id.ph_fk).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                PersonPayCodeActivity.companion.launch(requireContext())
            }
        })
        /**
         * 红包
         */
        findView<View>(R.id.ph_red).setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {

                // `shareUrl` is filled only by the red-envelope activity response, so taps before
                // that response, or after an empty one, are ignored.
                if ("" != shareUrl) {

                    // Built at click time with the current timestamp and without the device
                    // parameter, while `url` carries the `shareUrl` prepared when the response
                    // arrived.
                    val urlweb_w = String.format("https://www.wallet.example/redenvelope/#/openPage?from=%s&opActId=%s&time=%s", AppContext2.getInstance().getUser().id, activityId, System.currentTimeMillis())

                    val builder = ActivityLauncher.Builder(requireContext())
                    builder.setClassName("com.lansanix.hqpayrn.ui.ShareRedActivity")


                    val url = shareUrl!!
                    builder.putExtra("url", url)
                    builder.putExtra("urlweb_w", urlweb_w)
                    builder.build().launch()
                }
            }
        })
        /**
         * 更多
         */
        findView<View>(R.id.ph_more).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                PersonMoreActivity.launch(requireContext())
            }
        })


        // A non-empty object supplies the activity `id`, which the click handler above uses both
        // directly and through `shareUrl`.
        HttpManager.FACTORY.get("https://www.wallet.example/business-platform.payment-channel.web/hqpay/gateway/activity/redEnvelopes?condotonsReceipt=SHARE").build(true).queue(object : HttpModelCallback<BaseBean<JsonObject>>(BaseBean.Companion.getBaseType(JsonObject::class.java), null, null) {
            override fun beanSuccess(baseBean: BaseBean<JsonObject>) {
                val rescode = baseBean.content
                if (rescode != null && rescode.size() > 0) {

                    val itemObject = rescode!!.asJsonObject
                    activityId = itemObject.get("id").asString

                    val urlweb_w = String.format("https://www.wallet.example/redenvelope/#/openPage?from=%s&opActId=%s&time=%s&fromDevice=Android", AppContext2.getInstance().getUser().id, activityId, System.currentTimeMillis())
                    shareUrl = urlweb_w
                }
            }
        }, true)

        /**
         * 扫一扫
         */
        findView<View>(R.id.ph_scan).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                requestCameraPermission()
            }
        })
        findView<View>(R.id.phf_message).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                MessageActivity.launcher.start(requireContext(), false)
            }
        })
        findView<View>(R.id.center_notify).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                MessageActivity.launcher.start(requireContext(), false)
            }
        })
        // Reloads both the messages and the withdrawable amount; the spinner is cleared in
        // `onComplete`.
        findView<SwipeRefreshLayout>(R.id.ph_srf).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                onLazyLoad()
                PersonPresenter.getInstance().refreshWithdrawable()
            }
        })


        // Paired with `removeListener` in `onDestroyView`; the current user info is drawn at once
        // instead of waiting for a change.
        AppContext2.getInstance().addListener(this)
        updateUserInfo(AppContext2.getInstance().getUserInfo())
        updateNotices(messages)

        // Paired with the unregister in `onDestroyView`; event 13 arrives in `onResult` and
        // reloads the messages.
        Analytics.EventBus.register(this, 13)


        Log.i("get_red_open", CacheStore.getInstance().getString("get_red_open"))


        // This request uses the cached registration name, while the banner request uses the
        // current user's `registerName`.
        val name: String = CacheStore.getInstance().getString("registrationName")
        // 监测是否领取过红包
        HttpManager.FACTORY.get("https://www.wallet.example/business-platform.web.services.app-individual/api/user/v2/" + name + "/isRedEnvelopes").build(true).queue(object : HttpModelCallback<BaseBean<JsonObject>>(BaseBean.Companion.getBaseType(JsonObject::class.java), null, null) {
            // Caches "true" or "false" under `get_red_open` and shows `zhb_true` or `red_false` to
            // match; an empty object caches "false" without changing the views.
            override fun beanSuccess(baseBean: BaseBean<JsonObject>) {
                val rescode = baseBean.content
                if (rescode != null) {
                    if (rescode!!.size() > 0) {
                        val itemObject = rescode!!.asJsonObject
                        val identify: String = itemObject.get("isRed").asString
                        Log.i("aaaa", itemObject.toString() + "///" + identify)
                        if ("true" == identify) {
                            CacheStore.getInstance().putString("get_red_open", "true")

                            findView<View>(R.id.zhb_true).visibility = View.VISIBLE
                            findView<View>(R.id.red_false).visibility = View.GONE
                        } else {
                            CacheStore.getInstance().putString("get_red_open", "false")

                            findView<View>(R.id.zhb_true).visibility = View.GONE
                            findView<View>(R.id.red_false).visibility = View.VISIBLE
                        }
                    } else {
                        CacheStore.getInstance().putString("get_red_open", "false")
                    }
                }
            }
        }, true)
    }

    /**
     * Caches the carousel views that `setupBanner` needs; it runs before the banner request is
     * queued.
     */
    private fun initViews() {
        viewPager = findView(R.id.viewPager) as ViewPager
        pagerTitle = findView(R.id.tv_pager_title) as TextView
        dotLayout = findView(R.id.lineLayout_dot) as LinearLayout
    }

    override fun createPresenter(): MessagePresenter {
        return MessagePresenter()
    }

    /**
     * Only id 13 is handled; every other id is ignored.
     */
    override fun onResult(id: Int, data: String) {
        if (13 == id) {
            //加载用户消息
            requestUserData()
        }
    }

    /**
     * A successful result with null content changes nothing, and a failure shows its error message
     * as a short toast.
     */
    override fun onMessages(result: BaseBean<MessagePackageBean>) {
        if (result.isSuccess) {
            //绘制消息数据
            val content = result.content
            if (content != null) {
                updateNotices(content.page)
            }
        } else {
            ToastExtKt.toast(requireContext(), result.errorMsg, Toast.LENGTH_SHORT)
        }
    }

    /**
     * The `scan_user` cache entry is written before the scanner starts, so it is already in place
     * when the scan screen runs.
     */
    override fun onCameraPermission(granted: Boolean) {
        if (granted) {
            CacheStore.getInstance().putString("scan_user", "user")
            ScanActivity.Companion.startForResult(100, this)
        }
    }

    /**
     * 更新用户数据
     * @param bean 用户数据
     */
    private fun updateUserInfo(bean: UserInfoBean) {
        //更新金额
        findView<TextView>(R.id.phf_amount).text = StringUtils.instance.formatDouble(bean.money, 2)
        //更新消息数量
        findView<TextView>(R.id.phf_un_read).text = bean.unReadMessageStr

        //更新未读消息数量view
        findView<TextView>(R.id.phf_un_read).visibility = if (bean.haveUnReadMessage()) View.VISIBLE else View.GONE

        // Both unread indicators follow the same `haveUnReadMessage` check, so they are always
        // shown or hidden together.
        findView<View>(R.id.ph_unRead).visibility = if (bean.haveUnReadMessage()) View.VISIBLE else View.GONE
    }

    /**
     * 将展示加载渲染至界面
     * @param messages 消息
     */
    private fun updateNotices(messages: ArrayList<MessageBean>?) {
        // Stored before the check, so a null or empty list is also kept; in that case every notice
        // view keeps its earlier visibility.
        this.messages = messages
        if (messages != null && !messages!!.isEmpty()) {
            findView<View>(R.id.center_notify).visibility = View.VISIBLE
            // Used only by the second message; the first message builds its own `firstMoney`.
            var money = ""
            // 显示页面的消息只显示两个，如果没有则不显示
            if (messages!!.size >= 1) {
                findView<View>(R.id.notify1).visibility = View.VISIBLE
                // 将消息的钱标红
                val firstAmount = messages!![0].money
                val firstMoney = if (firstAmount != null) {
                    " " + getFormattedString(R.string.money_china_params, requireContext(), firstAmount.toDouble())
                } else {
                    ""
                }
                val `val` = messages!![0].subTitle + " " + firstMoney
                // Colours only the trailing amount: with a 4-character subtitle and a 6-character
                // `firstMoney`, `val` has 11 characters and the range 5..11 turns red; a null
                // amount gives an empty range.
                val content = StringUtils.instance.setTextColorRange(`val`, `val`.length - firstMoney.length, `val`.length, ColorUtils.instance.getColor(requireContext(), R.color.price_red))
                findView<TextView>(R.id.notify1_name).text = content
                findView<TextView>(R.id.notify1_time).text = messages!![0].aliasTime
            }

            // With exactly one message the second row is hidden, and the first row keeps whatever
            // visibility it had before when the list is null or empty.
            if (messages!!.size >= 2) {
                findView<View>(R.id.notify2).visibility = View.VISIBLE
                // 将消息的钱标红
                val secondAmount = messages!![1].money
                if (secondAmount != null) {
                    money = " " + getFormattedString(R.string.money_china_params, requireContext(), secondAmount.toDouble())
                }
                val `val` = messages!![1].subTitle + " " + money
                val content = StringUtils.instance.setTextColorRange(`val`, `val`.length - money.length, `val`.length, ColorUtils.instance.getColor(requireContext(), R.color.price_red))
                findView<TextView>(R.id.notify2_name).text = content
                findView<TextView>(R.id.notify2_time).text = messages!![1].aliasTime
            } else {
                findView<View>(R.id.notify2).visibility = View.GONE
            }
        }
    }

    /**
     * Undoes both registrations made in `initViews(Bundle)`, so no callbacks reach a fragment
     * whose views are gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        AppContext2.getInstance().removeListener(this)
        Analytics.EventBus.unregister(this, 13)
    }

    /**
     * Ends the pull-to-refresh spinner started by `ph_srf` once the presenter reports completion.
     */
    override fun onComplete(data: Any?) {
        super.onComplete(data)
        findView<SwipeRefreshLayout>(R.id.ph_srf).isRefreshing = false
    }

    /**
     * Thin wrapper over `ContextCompat.getDrawable`, used to get the dot background in
     * `setupBanner`.
     */
    companion object {
        fun getDrawable(context: Context, id: Int): Drawable? {
            return ContextCompat.getDrawable(context, id)
        }
    }
}

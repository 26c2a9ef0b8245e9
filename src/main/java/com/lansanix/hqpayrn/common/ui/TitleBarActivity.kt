/*
 * Base activity that registers itself, lays the window out edge to edge, inflates a subclass
 * layout that holds a shared title bar, and can start a pattern check when the app returns from
 * the background. onCreate sets up the status bar and calls the beforeSetContent hook before
 * super.onCreate, then calls getLayoutId, setContentView and initData in that order. onPause and
 * onStop save the moment the process left the foreground in pauseTime and clear isResumed, and
 * onResume uses the elapsed time to decide whether to launch DefaultPatternCheckingActivity. The
 * title bar helpers look up their views by id on every call. The loading dialog is created on
 * first use and dismissed in onDestroy.
 */
package com.lansanix.hqpayrn.common.ui

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.TypedArray
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.core.view.get

import com.lansanix.hqpayrn.base.dialog.loading.LoadingDialog
import com.lansanix.hqpayrn.base.ext.ToastExtKt
import com.lansanix.hqpayrn.base.ext.ViewExtKt
import com.lansanix.hqpayrn.base.permission.PermissionActivity
import com.lansanix.hqpayrn.base.permission.PermissionResult
import com.lansanix.hqpayrn.base.permission.PermissionHost
import com.lansanix.hqpayrn.base.util.DisplayUtils
import com.lansanix.hqpayrn.common.ActivityRegistry
import com.lansanix.hqpayrn.common.R
import com.lansanix.hqpayrn.common.prefs.SharedPrefs
import com.lansanix.hqpayrn.common.util.SystemBarHelper
import com.lansanix.hqpayrn.common.util.SystemBarHelper.addStatusBarHeightPadding

abstract class TitleBarActivity : PermissionActivity() {
    /**
     * Created on the first showLoadDialog call and reused after that, so the message and
     * cancelable flag are set again on every show.
     */
    private var loadDialog: LoadingDialog? = null

    /**
     * 是否需要二次验证
     */
    private var pauseTime = 0L
    /**
     * Both times are milliseconds from System.currentTimeMillis, and both are reset to 0 once a
     * pattern check is launched.
     */
    private var resumeTime = 0L
    /**
     * Starts as true, so the first onResume after creation never starts the check. It turns false
     * only when onPause or onStop finds the app out of the foreground.
     */
    private var isResumed = true
    override fun onCreate(savedInstanceState: Bundle?) {
        // Registered first and removed last in onDestroy, so the registry holds the activity for
        // its whole lifetime.
        ActivityRegistry.CacheManager.getInstance().addActivity(this)
        // Only on API 26 and 27, a translucent or floating window has its declared orientation
        // cleared before super.onCreate. This matches the setRequestedOrientation override below.
        if ((Build.VERSION.SDK_INT == 26 || Build.VERSION.SDK_INT == 27) && isWindowTranslucent()) {
            unlockActivityOrientation()
        }
        // Window flags are set before super.onCreate and setContentView, so the first layout pass
        // is already edge to edge.
        initStatusBar()

        beforeSetContent()
        super.onCreate(savedInstanceState)
        val contentViewLayoutID = getLayoutId()
        // A null layout id skips setContentView, the title and initData, so such a subclass must
        // build its own view.
        if (contentViewLayoutID != null) {
            setContentView(contentViewLayoutID)
            // Sets the title from the activity label. initData runs afterwards and can replace it.
            setTitleText(this.title.toString())
            initData(savedInstanceState)
            // The title bar gets top padding equal to the status bar height, so its content sits
            // below the status bar that is drawn over it.
            findViewById<ViewGroup>(R.id.title_parent)?.apply {
                addStatusBarHeightPadding(paddingTop = SystemBarHelper.getStatusBarHeight(applicationContext))
            }
        }
        // When the first content child does not fit system windows, bottom padding equal to the
        // navigation bar height keeps content above that bar. The padding is 0 when there is no
        // navigation bar.
        if (!isContentFitsSystemWindows()) {
            findViewById<FrameLayout>(android.R.id.content).apply {
                ViewExtKt.setPaddingBottom(this,
                    if (SystemBarHelper.hasNavigationBar(this@TitleBarActivity)) SystemBarHelper.getNavigationBarHeight(this@TitleBarActivity) else 0
                )
            }
        }
    }

    open fun isContentFitsSystemWindows(): Boolean {
        val contentViewGroup = findViewById<FrameLayout>(android.R.id.content)
        // With no content child this returns false, so an activity with a null layout id still
        // gets the bottom padding.
        return if (contentViewGroup.childCount > 0) {
            val childView = contentViewGroup[0]
            childView.fitsSystemWindows
        } else false
    }

    override fun onDestroy() {
        dismissLoadDialog()
        super.onDestroy()
        ActivityRegistry.CacheManager.getInstance().removeActivity(this)
    }

    override fun onResume() {
        super.onResume()

        // Example: paused at 1000 ms and resumed at 12000 ms gives 11000, which is more than
        // 10000, so with the stored "success" value the check starts. A gap of exactly 10000 ms
        // does not start it.
        if (!isResumed) {
            resumeTime = System.currentTimeMillis()
            isResumed = true
            if (resumeTime - pauseTime > 10000 && SharedPrefs.companion.requireInstance().getNonNullString("success", "") == "success") {
                // Both times are cleared before the launch, so a later resume cannot reuse the old
                // times.
                pauseTime = 0L
                resumeTime = 0L
                DefaultPatternCheckingActivity.companion.start(this, "6")
            }
        }

    }

    override fun onPause() {
        super.onPause()
        // Here the process may still count as foreground. In that case nothing is saved, and
        // onStop checks again.
        if (!isAppForeground()) {
            pauseTime = System.currentTimeMillis()
            isResumed = false
        }
    }

    override fun onStop() {
        super.onStop()
        // By onStop the process has left the foreground when the app goes to the background.
        if (isResumed && !isAppForeground()) {
            pauseTime = System.currentTimeMillis()
            isResumed = false
        }
    }


    open fun initStatusBar() {
        // From Android R on, the decor stops fitting system windows. Older versions use the
        // no-limits flag plus light status and navigation bar flags, so the bar icons are drawn
        // dark.
        if (SystemBarHelper.isAndroidROrLater()) {
            window.setDecorFitsSystemWindows(false)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            window.decorView.also {
                var uiFlags = it.systemUiVisibility
                uiFlags = uiFlags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                uiFlags = uiFlags or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                it.systemUiVisibility = uiFlags
            }
        }
    }

    open fun beforeSetContent() {

    }

    // 判断当前app是否在前台, 其他屏幕解锁 改变app状态为 后台 或者 其他
    fun isAppForeground(): Boolean {
        // Looks for a running process whose name equals the package name and whose importance is
        // IMPORTANCE_FOREGROUND. A null list or no match counts as background.
        val am = this.applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val packageName = this.applicationContext.packageName
        val runningAppProcesses: List<ActivityManager.RunningAppProcessInfo> =
            am.runningAppProcesses ?: return false
        for (proInfo in runningAppProcesses) {
            if (proInfo.processName == packageName) {
                if (proInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true
                }
            }
        }
        return false
    }

    @LayoutRes
    abstract fun getLayoutId(): Int?
    abstract fun initData(savedInstanceState: Bundle?)


    fun setBackButtonIcon(resId: Int, onclick: (View) -> Unit) {
        // The icon is set only when top_back is an ImageButton, but the click listener is attached
        // to any view with that id.
        findViewById<ImageButton?>(R.id.top_back)?.setImageResource(resId)
        findViewById<View?>(R.id.top_back)?.setOnClickListener { onclick(it) }
    }


    fun setBackClickListener(onclick: (View) -> Unit) {
        findViewById<View?>(R.id.top_back)?.setOnClickListener { onclick(it) }
    }

    fun tintBackButton(color: Int) {
        findViewById<ImageButton?>(R.id.top_back)?.setColorFilter(color)
    }


    fun hideBackButton() {
        findViewById<ImageButton?>(R.id.top_back)?.visibility = View.GONE
    }

    fun setTitleRes(resId: Int) {
        setTitleText(resources.getString(resId))
    }

    fun setTitleText(text: String?) {
        findViewById<TextView>(R.id.top_title)?.text = text
    }

    fun setTitleTextSize(size: Float, unit: Int) {
        findViewById<TextView>(R.id.top_title)?.setTextSize(unit, size)
    }

    /**
     * Example: mask 2 with unit 0 sets the size in sp, while mask 0 passes the given unit on to
     * setTitleTextSize unchanged.
     */
    companion object TitleSize {
        /**
         * Bit 2 of the mask leaves the unit at its default, sp.
         */
        @JvmStatic
        fun `setTitleTextSize$default`(activity: TitleBarActivity, size: Float, unit: Int, mask: Int, obj: Any?) =
            activity.setTitleTextSize(size, if (mask and 2 != 0) TypedValue.COMPLEX_UNIT_SP else unit)
    }

    fun setTitleBarColor(color: Int) {
        findViewById<View?>(R.id.title_parent)?.setBackgroundColor(color)
    }

    fun setTitleBarBackground(color: Int) {
        findViewById<View>(R.id.title_parent).setBackgroundColor(color)
    }

    fun setTitleClickListener(onclick: (View) -> Unit) {
        findViewById<TextView?>(R.id.top_title)?.setOnClickListener { onclick(it) }
    }

    fun addStatusBaseHeight(root: View?) {
        root?.let { ViewExtKt.setPaddingTop(it, DisplayUtils.instance.getStatusBarHeight(this)) }
    }


    fun setTitleTextColor(color: Int) {
        findViewById<TextView?>(R.id.top_title)?.setTextColor(color)
    }

    fun setSureButtonRes(resId: Int, onclick: (View) -> Unit) {
        val str = ToastExtKt.getString(resId, this)
        setSureButton(str, onclick)
    }

    fun setSureButton(name: String, onclick: (View) -> Unit) {
        // Each call looks the button up again, and nothing happens when the layout has no sure
        // view.
        findViewById<Button?>(R.id.sure)?.visibility = View.VISIBLE
        findViewById<Button?>(R.id.sure)?.text = name
        findViewById<Button?>(R.id.sure)?.setOnClickListener { onclick(it) }
    }

    fun setSureTextColor(color: Int) {
        findViewById<Button>(R.id.sure)?.setTextColor(color)
    }

    fun setSureButtonIcon(resId: Int, onclick: (View) -> Unit) {
        findViewById<Button?>(R.id.sure)?.visibility = View.VISIBLE
        // The text is cleared so that only the left compound drawable shows.
        findViewById<Button?>(R.id.sure)?.text = ""
        findViewById<Button?>(R.id.sure)?.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0)
        findViewById<Button?>(R.id.sure)?.setOnClickListener { onclick(it) }
    }

    fun setRightSize(size: Float, flag: Int = TypedValue.COMPLEX_UNIT_SP) {
        findViewById<Button>(R.id.sure)?.setTextSize(flag, size)
    }

    /**
     * By default, cancelable comes from shouldCancelLoadDialog(data), which subclasses can
     * override and which returns true here.
     */
    fun showLoadDialog(message: String? = null, data: Any? = null, cancelable: Boolean = shouldCancelLoadDialog(data)) {
        if (loadDialog == null) {
            loadDialog = LoadingDialog(this)
        }
        loadDialog?.apply {
            setMessage(message)
            setCancelable(cancelable)
            // The dialog is shown only when it is not already showing, so repeated calls just
            // update the message and cancelable flag.
            if (isShowing.not()) show()
        }
    }

    open fun shouldCancelLoadDialog(data: Any?) = true

    fun getActivity(): Activity = this

    fun dismissLoadDialog() {
        // The dialog is kept after dismiss, so a later showLoadDialog reuses the same instance.
        loadDialog?.also {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }


    private fun unlockActivityOrientation(): Boolean {
        try {
            // Uses reflection on Activity's mActivityInfo field. Any failure is printed and
            // returns false, which leaves the declared orientation in place.
            val activityInfoField = Activity::class.java.getDeclaredField("mActivityInfo")
            activityInfoField.isAccessible = true
            val o = activityInfoField.get(this) as ActivityInfo
            o.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            activityInfoField.isAccessible = false
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    private fun isWindowTranslucent(): Boolean {
        var result = false
        try {
            // Any reflection failure leaves the result false, so the window is then treated as
            // opaque and orientation requests go through.
            val getActivityOptions = ActivityInfo::class.java.getMethod("isTranslucentOrFloating", TypedArray::class.java)
            getActivityOptions.isAccessible = true
            // Calls the hidden static ActivityInfo.isTranslucentOrFloating(TypedArray)
            result = getActivityOptions.invoke(null, window.windowStyle) as Boolean
            getActivityOptions.isAccessible = false
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    override fun setRequestedOrientation(requestedOrientation: Int) {

        // On API 26 and 27 the request is skipped for translucent or floating windows
        if (Build.VERSION.SDK_INT == 26 || Build.VERSION.SDK_INT == 27) {
            if (!isWindowTranslucent())
                super.setRequestedOrientation(requestedOrientation)
        } else
            super.setRequestedOrientation(requestedOrientation)
    }

    open fun onCameraPermissionResult(result: Boolean) {

    }

    fun requestCameraPermission() {
        // Request code 100 is the code that onPermissionResult checks to route the result to
        // onCameraPermissionResult.
        PermissionHost.Defaults.myRequestPermissionDefault(this, 100, Manifest.permission.CAMERA, true, null, 8, null)
    }

    override fun onPermissionResult(requestCode: Int, permissions: Array<PermissionResult>, result: Boolean) {
        super.onPermissionResult(requestCode, permissions, result)
        // Results with other request codes are handled only by the superclass.
        if (requestCode == 100) onCameraPermissionResult(result)
    }

}

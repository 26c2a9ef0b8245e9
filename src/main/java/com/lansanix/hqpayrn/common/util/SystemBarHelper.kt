/*
 * Reads system bar facts from platform resources and global settings: status and navigation bar
 * heights, whether a navigation bar is shown, and whether gesture navigation is on.
 * isGestureNavigationEnabled builds on hasNavigationBar and then reads a setting chosen by device
 * brand. addStatusBarHeightPadding uses getStatusBarHeight to grow a ViewGroup by the status bar
 * height.
 */
package com.lansanix.hqpayrn.common.util

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.view.ViewGroup
import com.lansanix.hqpayrn.base.util.LogUtils

object SystemBarHelper {

    /**
     * Pixel size of the framework dimen navigation_bar_height for the current configuration; it
     * does not tell whether a bar is shown, which hasNavigationBar answers.
     */
    fun getNavigationBarHeight(activity: Context): Int {
        val res = activity.resources
        val idx = res.getIdentifier("navigation_bar_height", "dimen", "android")
        return res.getDimensionPixelSize(idx)
    }


    /**
     * Starts from the framework bool config_showNavigationBar, then lets a property read by
     * reflection through SystemProperties replace it. Any exception keeps the value found so far,
     * and the result is false if nothing was read.
     */
    fun hasNavigationBar(context: Context): Boolean {
        var hasNavigationBar = false
        try {
            val rs = context.resources
            val id = rs.getIdentifier("config_showNavigationBar", "bool", "android")
            if (id > 0) {
                hasNavigationBar = rs.getBoolean(id)
            }
            val systemPropertiesClass = Class.forName("android.os.SystemProperties")
            val m = systemPropertiesClass.getMethod("get", String::class.java)
            val navBarOverride = m.invoke(systemPropertiesClass, "") as String
            // 系统属性覆盖资源配置
            if ("" == navBarOverride) {
                hasNavigationBar = false
            } else if ("" == navBarOverride) {
                hasNavigationBar = true
            }
        } catch (e: Exception) {
        }
        return hasNavigationBar
    }

    fun isAndroidROrLater(): Boolean {
        return Build.VERSION.SDK_INT >= 30
    }

    fun getStatusBarHeight(context: Context): Int {
        val resourceId: Int = context.applicationContext.resources.getIdentifier(
            "status_bar_height",
            "dimen", "android"
        )
        // A 0 identifier means the framework has no such dimen, so 0 px is returned.
        return if (resourceId > 0) {
            context.applicationContext.resources.getDimensionPixelSize(resourceId)
        } else {
            0
        }
    }

    fun ViewGroup.addStatusBarHeightPadding(
        paddingLeft: Int = this.paddingLeft,
        paddingTop: Int = this.paddingTop + getStatusBarHeight(context),
        paddingRight: Int = this.paddingRight,
        paddingBottom: Int = this.paddingBottom
    ) {
        // Height and default top padding both grow by the status bar height: a 120 px view with a
        // 72 px status bar becomes 192 px tall with 72 px more top padding. Each call adds it
        // again.
        layoutParams.height += getStatusBarHeight(context)
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
    }


    /**
     * 返回是否开启手势导航
     */
    fun isGestureNavigationEnabled(context: Context): Boolean {
        val hasNavigationBar = hasNavigationBar(context)
        // Settings.Global exists only from API 17, and without a navigation bar there is nothing
        // to switch to gestures.
        if (Build.VERSION.SDK_INT < 17 || !hasNavigationBar) {
            return false
        }
        val brand = Build.BRAND
        LogUtils.log("brand:$brand")
        // Each listed brand keeps its flag under its own global key, and a nonzero value means
        // gestures are on. Unlisted brands give false.
        when (brand.uppercase()) {
            "" -> {
                return if (Settings.Global.getInt(
                        context.contentResolver,
                        "force_fsg_nav_bar",
                        0
                    ) == 0
                ) {
                    false
                } else true
            }
            "ANDROID", "GOOGLE", ""
            -> {
                return if (Settings.Global.getInt(
                        context.contentResolver,
                        "navigationbar_is_min",
                        0
                    ) == 0
                ) {
                    false
                } else true
            }
            "OPPO", "VIVO" -> {
                if (Settings.Global.getInt(
                        context.contentResolver,
                        "navigation_gesture_on",
                        0
                    ) != 0
                ) {
                    return true
                }
                return false
            }
            else -> {
                return false
            }
        }
    }

}

/*
 * Starts an activity chosen by class name, with flags and extras gathered by a Builder. launch()
 * resolves the class by reflection, copies the extras into an Intent and calls startActivity. Any
 * exception, such as an unknown or unset class name, is swallowed, so a failed launch does nothing
 * visible.
 */
package com.lansanix.hqpayrn.common.launcher

import android.content.Context
import android.content.Intent
import android.os.Bundle

class ActivityLauncher private constructor(
    private val context: Context,
    private val extras: Bundle,
    private val flags: Int,
    private val className: String?
) {
    fun launch() {
        try {
            run {
                val c = Class.forName(className)
                val intent = Intent(context, c)
                intent.addFlags(flags)
                for (key in extras.keySet()) {
                    // Only Int and String values are copied; values of other types in the Bundle
                    // are skipped.
                    if (extras[key] is Int) {
                        intent.putExtra(key, extras[key] as Int)
                    } else if (extras[key] is String) {
                        intent.putExtra(key, extras[key] as String?)
                    }
                }
                context.startActivity(intent)
            }
        } catch (ignored: Exception) {
        }
    }

    class Builder(private val context: Context) {
        private val extras: Bundle
        private var className: String? = null
        private var flags = 0
        fun addFlags(flags: Int): Builder {
            // Flags accumulate by bitwise or across calls.
            this.flags = this.flags or flags
            return this
        }

        fun build(): ActivityLauncher {
            // The launcher gets this builder's Bundle itself, so later putExtra calls on the
            // builder also change it.
            return ActivityLauncher(context, extras, flags, className)
        }

        fun putExtra(key: String, value: String): Builder {
            extras.putString(key, value)
            return this
        }

        fun setClassName(cn: String): Builder {
            className = cn
            return this
        }

        init {
            extras = Bundle()
        }
    }
}

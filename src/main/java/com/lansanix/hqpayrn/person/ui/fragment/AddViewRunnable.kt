package com.lansanix.hqpayrn.person.ui.fragment

import android.view.View
import android.widget.LinearLayout

/**
 * runnable for add view to parent view
 */
internal class AddViewRunnable(private val layout: LinearLayout?, private val view: View) : Runnable {

    /**
     * Must run on the UI thread, and layout must be non-null.
     */
    override fun run() {
        layout!!.addView(view)
    }
}

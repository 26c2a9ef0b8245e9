package com.norvodex.privacy.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.norvodex.privacy.R

/**
 * Asks on the first start for consent to the user agreement and the privacy policy; each link
 * and button hands on to the action the host screen set.
 */
class PrivacyDialog : DialogFragment() {
    var onRefuse: Runnable? = null
    var onAgree: Runnable? = null
    var onPrivacyPolicyClick: (() -> Unit)? = null
    var onUserAgreementClick: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_privacy, container, false)
        view.findViewById<View>(R.id.privacy_policy).setOnClickListener { onPrivacyPolicyClick?.invoke() }
        view.findViewById<View>(R.id.privacy_user_agreement).setOnClickListener { onUserAgreementClick?.invoke() }
        view.findViewById<View>(R.id.privacy_refuse).setOnClickListener {
            dismiss()
            onRefuse?.run()
        }
        view.findViewById<View>(R.id.privacy_agree).setOnClickListener {
            dismiss()
            onAgree?.run()
        }
        return view
    }
}

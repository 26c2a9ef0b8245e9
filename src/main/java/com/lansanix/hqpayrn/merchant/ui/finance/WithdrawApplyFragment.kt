/*
 * Lets a merchant withdraw an amount from the balance to the settlement bank account. initViews
 * inflates the bank row and wires the apply button. It also registers the fragment with
 * AppContext2, so onUserInfoChanged keeps the balance text current until onDestroyView removes it.
 * Applying runs validateAmount, then a PassCodeDialog, then the presenter's submitWithdrawal. The
 * presenter answers through onSettleInfo, which fills the bank row, and onWithdrawResult.
 */
package com.lansanix.hqpayrn.merchant.ui.finance

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.JsonObject
import com.lansanix.hqpayrn.base.ext.ToastExtKt
import com.lansanix.hqpayrn.base.ext.ToastExtKt.getFormattedString
import com.lansanix.hqpayrn.base.ext.ViewExtKt
import com.lansanix.hqpayrn.base.util.DateUtils
import com.lansanix.hqpayrn.base.util.StringUtils
import com.lansanix.hqpayrn.common.bean.BaseBean
import com.lansanix.hqpayrn.common.bean.UserInfoBean
import com.lansanix.hqpayrn.common.util.Analytics.EventBus
import com.lansanix.hqpayrn.common.ui.ModifyWaySelectActivity
import com.lansanix.hqpayrn.common.ui.WithDrawSuccess
import com.lansanix.hqpayrn.common.ui.dialog.PassCodeDialog
import com.lansanix.hqpayrn.common.ui.fragment.BaseMvpFragment
import com.lansanix.hqpayrn.common.AppContext2.UserInfoListener
import com.lansanix.hqpayrn.common.AppContext2
import com.lansanix.hqpayrn.merchant.R
import com.lansanix.hqpayrn.merchant.callback.SettleDetailCallback
import com.lansanix.hqpayrn.merchant.bean.SettleInfoBean
import com.lansanix.hqpayrn.merchant.payment.WithdrawPresenter
import com.lansanix.hqpayrn.merchant.ui.RechargeTabActivity
import com.squareup.picasso.Picasso

class WithdrawApplyFragment : BaseMvpFragment<SettleDetailCallback, WithdrawPresenter>() ,SettleDetailCallback,
    UserInfoListener {

    private var bankAccountView: TextView? = null
    private var bankNumberView: TextView? = null
    private var amountInput: EditText? = null
    private var bankNameView: TextView? = null
    private var bankIcon: ImageView? = null
    private var balanceView: TextView? = null

    private fun validateAmount():Boolean {
        val isEmptyOrHint = ViewExtKt.isEmpty(amountInput!!, false)
        if(isEmptyOrHint){
            ToastExtKt.toast(requireContext(), R.string.withDraw_money_hint, 0)
            return false
        }
        val reg = DateUtils.isMoney(ViewExtKt.getString(amountInput!!))
        if(!reg){
            ToastExtKt.toast(requireContext(), R.string.recharge_money_hint3, 0)
            return false
        }
        val amountDouble = ViewExtKt.getString(amountInput!!).toDouble()
        // For example, "0.00" can pass the format check but parses to 0.0 and is rejected here.
        if (amountDouble == 0.0) {
            ToastExtKt.toast(requireContext(), R.string.recharge_money_hint5, 0)
            return false
        }
        return true
    }

    override fun shouldShowProgress(data: Any?): Boolean {
        return false
    }

    override fun shouldHandleResult(data: Any?): Boolean {
        // Results tagged "settle" are excluded; every other tag returns true.
        return !"settle".equals(data)
    }

    override fun createPresenter(): WithdrawPresenter {
        return WithdrawPresenter()
    }

    private fun showBalance(user:UserInfoBean) {
        // The balance is formatted to two decimals and placed into the withDraw_use_money string.
        balanceView?.text = getFormattedString(R.string.withDraw_use_money, requireContext(), StringUtils.instance.formatDouble(user.money, 2))

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregistering stops AppContext2 from calling onUserInfoChanged after this fragment's
        // views are gone.
        AppContext2.getInstance().removeListener(this)
    }
    override fun initViews(savedInstanceState: Bundle) {
        amountInput = findView<EditText>(R.id.withDraw_money)
        balanceView = findView<TextView>(R.id.withDraw_bank_use_money)
        val bankContainer = findView<ViewGroup>(R.id.bank_list)
        // The bank row is attached inside bank_list, which is why the findView calls below can
        // find its child views.
        View.inflate(requireContext(), R.layout.item_merchant_with_draw, bankContainer)
        bankIcon = findView<ImageView>(R.id.item_merchant_bank_icon)
        bankNameView = findView<TextView>(R.id.item_merchant_bank_name)
        bankNumberView = findView<TextView>(R.id.item_merchant_bank_number)
        bankAccountView = findView<TextView>(R.id.item_merchant_bank_account)
        findView<View>(R.id.withDraw_apply_btn).setOnClickListener {
            if(validateAmount()) {
                // A new dialog is created on each valid press, with the entered amount shown in
                // it.
                val passCodeDialog = PassCodeDialog(requireContext())
                passCodeDialog.setMoney(ViewExtKt.getString(amountInput!!))
                passCodeDialog.setCallback(object : PassCodeDialog.PassCodeCallback {
                    override fun onForgetClicked() {
                        //找回密码
                        ModifyWaySelectActivity.launcher.launch(requireContext(),1,5, true)
                    }

                    override fun onPasswordEntered(dialog: Dialog, pass: String) {
                        // The dialog closes before submission. The amount is read again from the
                        // input, which validateAmount has already checked.
                        dialog.dismiss()
                        presenter?.submitWithdrawal(
                            AppContext2.getInstance().user.id,
                            ViewExtKt.getString(amountInput!!).toDouble(),
                            pass
                        )
                    }

                })
                passCodeDialog.show()
            }
        }
        AppContext2.getInstance().addListener(this);
        // Shows the cached balance at once; later changes arrive through onUserInfoChanged.
        showBalance(AppContext2.getInstance().userInfo)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_with_draw_apply
    }

    override fun onLazyLoad() {
        super.onLazyLoad()
        presenter?.refreshBalance()
    }

    override fun onUserInfoChanged(user: UserInfoBean) {
        showBalance(user)
    }

    /**
     * Fills the bank row with the bank name, icon, masked account number and account holder name;
     * a failed response only shows its error message as a toast.
     */
    override fun onSettleInfo(detail: BaseBean<SettleInfoBean>) {
        if(detail.isSuccess){
            detail.content?.let {
                bankNameView?.text = it.bank?.bankName
                Picasso.with(requireContext()).load("https://www.bankicons.example" + (it.bank?.iconUrl ?: null)).into(bankIcon)
                // Only the last four characters are shown, so "6222021234" becomes "1234". An
                // account shorter than four characters shows an empty string, not a partial one.
                val beginIndex = if(it.settleBankAccount.length >= 4) it.settleBankAccount.length-4 else 0
                val bankAccount = if(it.settleBankAccount.length >= 4) it.settleBankAccount.substring(beginIndex) else ""
                bankNumberView?.text = getFormattedString(R.string.withDraw_bank_number, requireContext(), bankAccount, "")
                bankAccountView?.text = it.settleBankAccountName
            }
        } else {
            ToastExtKt.toast(requireContext(), detail.errorMsg, 0)
        }
    }

    /**
     * On success the input is cleared, event 3 is posted with "SUCCESS" and a toast is shown. The
     * host switches pages if it is a RechargeTabActivity, and the success screen opens.
     */
    override fun onWithdrawResult(result: BaseBean<JsonObject>) {
        if(result.isSuccess){
            amountInput?.setText("")
            EventBus.post(3, "SUCCESS")
            ToastExtKt.toast(requireContext(), R.string.withDraw_success, 0)
            (activity as? RechargeTabActivity)?.showPage(1, 1)
            result.content?.let {
                // The amount shown comes from the response's "amount" field, since the input has
                // already been cleared.
                WithDrawSuccess.Companion.launch(requireContext(), it.get("amount").asDouble.toString())
            }
        }else{
            ToastExtKt.toast(requireContext(), result.errorMsg, 0)
        }
    }
}

/*
 * Withdraws balance to a bound bank card. initData wires the views, fills in the inflated card
 * row, registers for user-info changes so the balance label stays current, and binds any card
 * passed in the intent. onViewReady then asks the presenter for the card list, and onBankPage
 * either picks the first card or prompts the user to bind one. The apply button validates input
 * and opens a PassCodeDialog; the entered password triggers presenter.withdraw, and onBankInfo
 * reports the outcome. Choosing another card goes through PersonBankActivity with request code
 * 100, and the user-info listener is removed in onDestroy.
 */
package com.lansanix.hqpayrn.person.ui

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.gson.JsonObject
import com.lansanix.hqpayrn.base.ext.ToastExtKt
import com.lansanix.hqpayrn.base.ext.ViewExtKt
import com.lansanix.hqpayrn.base.util.DateUtils
import com.lansanix.hqpayrn.base.util.StringUtils
import com.lansanix.hqpayrn.common.AppContext2
import com.lansanix.hqpayrn.common.bean.BaseBean
import com.lansanix.hqpayrn.common.bean.UserInfoBean
import com.lansanix.hqpayrn.common.ui.MvpActivity
import com.lansanix.hqpayrn.common.ui.ModifyWaySelectActivity
import com.lansanix.hqpayrn.common.ui.dialog.PassCodeDialog
import com.lansanix.hqpayrn.person.PersonPresenter
import com.lansanix.hqpayrn.person.R
import com.lansanix.hqpayrn.person.bean.HqytBankBean
import com.lansanix.hqpayrn.person.bean.HqytBankPageBean
import com.squareup.picasso.Picasso
import com.lansanix.hqpayrn.person.callback.PersonBankCallback
import com.lansanix.hqpayrn.person.paycode.BankWithdrawPresenter

class PersonWithDrawActivity :
    MvpActivity<PersonBankCallback, BankWithdrawPresenter>(),
    PersonBankCallback, AppContext2.UserInfoListener {
    private lateinit var useMoneyText: TextView
    /**
     * The card used for the withdrawal. It is null until the intent, the loaded list or the card
     * picker sets it, and validateInput requires it to be set before the dialog opens.
     */
    private var selectedBank: HqytBankBean? = null
    private lateinit var bankIconView: ImageView
    private lateinit var bankNameView: TextView
    private lateinit var bankNumberView: TextView
    private lateinit var applyButton: TextView
    private lateinit var moneyInput: EditText

    /**
     * Checks run in order: card, empty amount, money format, then zero, and only the first failure
     * is shown. For example, an amount that DateUtils.isMoney accepts but that parses to 0.0 gets
     * recharge_money_hint5.
     */
    private fun validateInput(): Boolean {
        if (selectedBank == null) {
            showBindBankDialog()
            return false
        }
        val hintId = when {
            ViewExtKt.isEmpty(moneyInput, false) -> R.string.withDraw_money_hint
            !DateUtils.isMoney(ViewExtKt.getString(moneyInput)) -> R.string.recharge_money_hint3
            ViewExtKt.getString(moneyInput).toDouble() == 0.0 -> R.string.recharge_money_hint5
            else -> return true
        }
        ToastExtKt.toast(this, hintId, 0)
        return false
    }

    /**
     * Both buttons close this screen, since a withdrawal cannot continue without a card. The
     * positive button first starts the bind flow, passing this class.
     */
    private fun showBindBankDialog() {
        val dialog = AlertDialog.Builder(this)
        dialog.setTitle(R.string.app_name)
        dialog.setMessage(R.string.withDraw_no_bank)
        dialog.setPositiveButton(R.string.withDraw_bind) { d, _ ->
            d.dismiss()
            PersonBindBankOneActivity.launcher.start(this, false, javaClass)
            finish()
        }
        dialog.setNegativeButton(R.string.cancel) { d, _ ->
            d.dismiss()
            finish()
        }
        dialog.create().show()
    }

    /**
     * Passing null sets the name text to null and clears the icon and number.
     */
    private fun bindBank(bean: HqytBankBean?) {
        this.selectedBank = bean
        bankNameView.text = bean?.bank?.bankName
        if (bean != null) {
            Picasso.with(this)
                .load("https://www.service.example${bean.bank.iconUrl}").into(bankIconView)
            // Takes the last four characters, so "12345678" gives "5678"; an account number
            // shorter than four characters gives an empty string.
            val lastFour =
                if (bean.accountNo.length >= 4) bean.accountNo
                    .substring(bean.accountNo.length - 4) else ""
            bankNumberView.text = ToastExtKt.getFormattedString(
                R.string.withDraw_bank_number, this, lastFour,
                ToastExtKt.getString(
                    if (bean.cardType == "D") R.string.bank_type1
                    else R.string.bank_type2, this
                )
            )
        } else {
            bankIconView.setImageDrawable(null)
            bankNumberView.text = ""
        }
    }

    override fun getLayoutId(): Int? {
        return R.layout.activity_person_draw
    }

    private fun showBalance(userInfoBean: UserInfoBean) {
        useMoneyText.text = ToastExtKt.getFormattedString(
            R.string.withDraw_use_money, this,
            StringUtils.instance.formatDouble(userInfoBean.money, 2)
        )
    }

    override fun initData(bundle: Bundle?) {
        setBackClickListener { finish() }
        useMoneyText = findViewById<TextView>(R.id.withDraw_bank_use_money)
        applyButton = findViewById<TextView>(R.id.withDraw_apply_btn)
        moneyInput = findViewById<EditText>(R.id.withDraw_money)
        // The item layout is inflated into bank_list, so the item_bank_* lookups below succeed
        // only after this call.
        View.inflate(
            this, R.layout.item_with_draw_bank,
            findViewById<ViewGroup>(R.id.bank_list)
        )
        bankIconView = findViewById<ImageView>(R.id.item_bank_icon)
        bankNameView = findViewById<TextView>(R.id.item_bank_name)
        bankNumberView = findViewById<TextView>(R.id.item_bank_number)
        // Keeps the balance label updated through onUserInfoChanged until onDestroy removes the
        // listener.
        AppContext2.getInstance().addListener(this)
        showBalance(AppContext2.getInstance().userInfo)
        PersonPresenter.getInstance().refreshWithdrawable()
        // Request code 100 is matched in onActivityResult.
        findViewById<View>(R.id.item_other_bank).setOnClickListener {
            PersonBankActivity.launcher.startForResult(100, this)
        }


        applyButton.setOnClickListener {
            if (validateInput()) {
                val dialog = PassCodeDialog(this@PersonWithDrawActivity)
                dialog.setMoney(ViewExtKt.getString(moneyInput))
                dialog.setCallback(object : PassCodeDialog.PassCodeCallback {
                    override fun onPasswordEntered(dialog: Dialog, pass: String) {
                        dialog.dismiss()
                        // If there is no presenter, the dialog closes and nothing is sent.
                        presenter?.also {
                            // The amount is read from the input again at password time, not taken
                            // from the value checked in validateInput.
                            it.withdraw(
                                AppContext2.getInstance().user.registerName,
                                ViewExtKt.getString(moneyInput).toDouble(),
                                selectedBank!!.accountNo,
                                pass,
                                selectedBank!!.bank.id
                            )
                        }
                    }

                    override fun onForgetClicked() {
                        ModifyWaySelectActivity.launcher.launch(
                            this@PersonWithDrawActivity,
                            1,
                            15,
                            false
                        )
                    }
                })
                dialog.show()
            }
        }
        // Bound last, after the views exist. A missing extra binds null and clears the card row.
        bindBank(intent.getParcelableExtra(getBankKey()))
    }

    override fun onUserInfoChanged(userInfoBean: UserInfoBean) {
        showBalance(userInfoBean)
    }

    /**
     * Returns false only for the key "bank".
     */
    override fun shouldHandle(key: Any?): Boolean {
        return "bank" != key
    }

    override fun onViewReady() {
        super.onViewReady()
        // The response arrives in onBankPage.
        presenter?.loadBanks(AppContext2.getInstance().user.registerName)
    }

    /**
     * Handles the withdrawal response: success refreshes the withdrawable amount, shows a toast
     * and closes the screen, while failure shows the server error and stays.
     */
    override fun onBankInfo(result: BaseBean<JsonObject?>) {
        if (result.isSuccess) {
            PersonPresenter.getInstance().refreshWithdrawable()
            ToastExtKt.toast(this, R.string.withDraw_success, 0)
            finish()
        } else {
            ToastExtKt.toast(this, result.errorMsg, 0)
        }
    }

    override fun onBankPage(result: BaseBean<HqytBankPageBean?>) {
        if (result.isSuccess) {
            result.content?.also {
                if (it.page.isNotEmpty()) {
                    // The first card is used only when nothing is selected yet, so a card from the
                    // intent or the picker is kept.
                    if (selectedBank == null) bindBank(it.page[0])
                } else {
                    // An empty list clears the row and prompts binding. A successful result with
                    // null content changes nothing.
                    bindBank(null)
                    showBindBankDialog()
                }
            }
        } else {
            ToastExtKt.toast(this, result.errorMsg, 0)
        }
    }

    override fun createPresenter(): BankWithdrawPresenter {
        return BankWithdrawPresenter()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picker returns the chosen card under the key "bank".
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            bindBank(data.getParcelableExtra("bank"))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        AppContext2.getInstance().removeListener(this)
    }

    companion object {
        private const val bankExtraKey = "bank_key"
        fun getBankKey() = bankExtraKey

        /**
         * bean is optional; without it the first card from the loaded list is used.
         */
        fun launch(context: Context?, bean: HqytBankBean? = null) {
            context?.also {
                it.startActivity(
                    Intent(
                        it,
                        PersonWithDrawActivity::class.java
                    ).putExtra(getBankKey(), bean)
                )
            }
        }
    }
}

/*
 * Shows one bill that arrives as a serialized PersonBill in the launch intent, filling the base
 * detail screen with its amount, status text, type icon and labelled rows. initData reads the
 * extra, closing the screen if it is missing, and then bindBill fills the rows. For a pending
 * invoice or transfer bill, bindBill also passes payment parameters to the base class and may add
 * a pay button. When the request coded by BaseDetailActivity.Companion.limit comes back with
 * RESULT_OK, onActivityResult posts two success events and closes. launch is how callers start it
 * with the required extra.
 */
package com.lansanix.hqpayrn.person.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.lansanix.hqpayrn.base.ext.ToastExtKt
import com.lansanix.hqpayrn.base.util.StringUtils
import com.lansanix.hqpayrn.common.model.TransactionType
import com.lansanix.hqpayrn.common.ui.BaseDetailActivity
import com.lansanix.hqpayrn.common.util.Analytics
import com.lansanix.hqpayrn.common.util.BillStatus
import com.lansanix.hqpayrn.common.util.CacheStore
import com.lansanix.hqpayrn.person.R
import com.lansanix.hqpayrn.person.bean.PersonBill
import java.util.Locale

/**
 * 账单详情
 */
class PersonBillDetailActivity : BaseDetailActivity() {

    /**
     * Rows appear in the order these addData calls run. The trailing true on some rows is passed
     * unchanged to the base class.
     */
    private fun bindBill(bill: PersonBill) {
        addAmount(bill.amountStr)
        addTransactionDetail(BillStatus.Companion.getStatusText(this, bill.type, bill.status))
        onTypeChanged(BillStatus.Companion.getTransactionTypeIcon(bill.type))
        addData(ToastExtKt.getString(R.string.person_bill_show1, this), bill.businessCn)
        addData(ToastExtKt.getString(R.string.person_bill_show2, this), bill.businessCn + "-" + bill.title)
        addData(ToastExtKt.getString(R.string.person_bill_show3, this), bill.txnOpt)
        addData(ToastExtKt.getString(R.string.person_bill_show4, this), StringUtils.instance.formatTimestamp(bill.dateTime, "yyyy-MM-dd HH:mm:ss"))
        addData(ToastExtKt.getString(R.string.person_bill_show5, this), bill.tradeNo, true)
        val logT=bill.serviceFeeType
        Log.i("1443_bill",logT ?: "")
        // Written on every bind, whatever the bill's type or status.
        CacheStore.getInstance().putString("zflx_s","1")
        // The payment-method row is added only when fundBills is non-null.
        bill.fundBills?.also {
            addData("支付方式", it, true)
        }

        // both operands are always evaluated (non-short-circuit)
        val isRecharge = (bill.type.uppercase(Locale.getDefault()) == TransactionType.INVOICE.value) or
                (bill.type.uppercase(Locale.getDefault()) == TransactionType.TRANSFER.value)

        // Type and status are upper-cased with the default locale before comparison, so "transfer"
        // with "pending" qualifies, while any bill whose status is "PAID" does not.
        if (isRecharge and (bill.status.uppercase(Locale.getDefault()) == "PENDING")) {
            // The button needs a non-null fee type other than "TUNNEL_PAY". setParams still runs
            // for every pending invoice or transfer bill, so one with a null fee type gets
            // parameters but no button.
            if(bill.serviceFeeType!=null){
                if(bill.serviceFeeType.toString()!="TUNNEL_PAY"){
                    setButton(true, ToastExtKt.getString(com.lansanix.hqpayrn.common.R.string.person_bill_pay, this))
                }
            }
            setParams(bill.amount, bill.id, bill.title, false)
        }
    }

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        // as? yields null both when the extra is absent and when it holds another type, and either
        // case closes the screen.
        val bill = intent.getSerializableExtra(billExtraKey) as? PersonBill
        if (bill == null) {
            finish()
            return
        }
        bindBill(bill)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both events are posted before the screen finishes.
        if (requestCode == BaseDetailActivity.Companion.limit && resultCode == RESULT_OK) {
            Analytics.EventBus.post(2, "SUCCESS")
            Analytics.EventBus.post(1, "SUCCESS")
            finish()
        }
    }

    companion object {
        private const val billExtraKey = "bill_key"

        /**
         * A null context starts nothing.
         */
        fun launch(context: Context?, bill: PersonBill) {
            context?.also {
                it.startActivity(
                    Intent(it, PersonBillDetailActivity::class.java)
                        .putExtra(billExtraKey, bill)
                )
            }
        }
    }
}

/*
 * Shows one transaction, passed as a WaterBean, as a list of labelled rows built by
 * BaseDetailActivity. start() puts the bean into the intent under beanKey, and initData reads it
 * back and hands it to showBillDetail. showBillDetail calls onReady and then adds rows through
 * addData. If the extra is absent or is not a WaterBean, the screen finishes at once.
 */
package com.lansanix.hqpayrn.merchant.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.lansanix.hqpayrn.common.ui.BaseDetailActivity
import com.lansanix.hqpayrn.merchant.R
import com.lansanix.hqpayrn.merchant.bean.WaterBean

class TransactionDetailActivity : BaseDetailActivity() {
    companion object {
        /**
         * This one key is used both to write the extra in start and to read it in initData.
         */
        private val beanKey = "bean_key"

        /**
         * A null ctx makes the safe call skip startActivity, so nothing opens.
         */
        fun start(ctx: Context?, bean: WaterBean) {
            ctx?.startActivity(Intent(ctx, TransactionDetailActivity::class.java).putExtra(beanKey, bean))
        }
    }

    private fun showBillDetail(bean: WaterBean) {
        onReady()
        // orderType is upper-cased first, so "refund" also matches, while a null orderType falls
        // to the else branch.
        val status = when (bean.orderType?.toUpperCase()) {
            "REFUND" -> {
                addData(getString(R.string.transaction_detail8), bean.amt)
                bean.refundStatus
            }
            else -> {
                addData(getString(R.string.transaction_detail1), bean.amt)
                bean.status
            }
        }
        addData(getString(R.string.transaction_detail2), bean.time)
        addData(getString(R.string.transaction_detail3), bean.payType)
        addData(getString(R.string.transaction_detail4), bean.tradeNo)
        addData(getString(R.string.transaction_detail5), bean.outTradeNo)
        addData(getString(R.string.transaction_detail6), bean.tunelType)
        // The status row is the only row given a third argument, true, and its value comes from
        // the branch chosen above.
        addData(getString(R.string.transaction_detail7), status, true)
    }

    override fun initData(savedInstanceState: Bundle?) {
        super.initData(savedInstanceState)
        setBackClickListener { finish() }

        (intent.getSerializableExtra(beanKey) as? WaterBean)?.let {
            showBillDetail(it)
        } ?: finish()
    }

}

/*
 * Shows the detail of the bill a message points to and, for an unread message, marks that message
 * read. start packs the message id, order id, business type, read flag and merchant flag into the
 * Intent. initData then creates and attaches a BillPresenter, and requestDetail reads those extras
 * back and sends the requests. Results come back through the OrderView callbacks, which fill the
 * inherited detail screen in a fixed order: amount, status text and type icon, then onReady, then
 * label/value rows, then an optional pay button with its parameters. A successful return from the
 * pay flow posts an event and closes the screen, and onDestroy cancels requests and detaches the
 * presenter.
 */
package com.lansanix.hqpayrn.common.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.gson.JsonObject
import android.widget.Toast
import com.lansanix.hqpayrn.base.ext.ToastExtKt.getString as getResString
import com.lansanix.hqpayrn.base.ext.ToastExtKt.toast as showToast
import com.lansanix.hqpayrn.base.util.StringUtils
import com.lansanix.hqpayrn.common.R
import com.lansanix.hqpayrn.common.account.BillPresenter
import com.lansanix.hqpayrn.common.bean.BaseBean
import com.lansanix.hqpayrn.common.contract.OrderView
import com.lansanix.hqpayrn.common.AppContext2
import com.lansanix.hqpayrn.common.model.TransactionType
import com.lansanix.hqpayrn.common.util.Analytics
import com.lansanix.hqpayrn.common.util.BillStatus

/**
 * Implements OrderView so the attached presenter can deliver bill results, loading state and
 * errors to this screen; the layout helpers such as addAmount, addData and setButton come from
 * BaseDetailActivity.
 */
class MessageDetailActivity : BaseDetailActivity(), OrderView {

    /**
     * Null until initData runs, so a presenter call made earlier through the safe call is silently
     * skipped.
     */
    private var mPresenter: BillPresenter? = null

    private fun createPresenter() = BillPresenter()

    /**
     * Reads the extras written by start, with defaults for any that are absent: merchant false,
     * message id 0, order id and business type empty, read false. A merchant fetches the bill by
     * user id, order id and business type; anyone else fetches a transfer invoice by register name
     * and order id only. The read-marking request goes out right after, without waiting for the
     * detail, and only for unread messages.
     */
    private fun requestDetail() {
        /**
         * 1.获取key值
         * 2.请求详情
         * 3.发送已读(未读才发送消息)
         */
        val isMerchant = intent.getBooleanExtra("is_merchant_key", false)
        val msgId = intent.getIntExtra("msg_id_key", 0)
        val orderId = intent.getStringExtra("msg_order_id_key") ?: ""
        val businessType = intent.getStringExtra("msg_businessType_key") ?: ""
        val isRead = intent.getBooleanExtra("msg_read_key", false)
        // 1.请求账单详情
        if (isMerchant) {
            mPresenter?.fetchBill(AppContext2.getInstance().user.id, orderId, businessType)
        } else {
            mPresenter?.fetchTransferInvoice(
                AppContext2.getInstance().user.registerName,
                orderId
            )
        }

        // 2.如果未读-发送已读消息
        if (!isRead) {
            val mLoginBean = AppContext2.getInstance().user
            // The account key follows the same merchant split as the fetch above: the numeric user
            // id as a string for a merchant, the register name otherwise.
            mPresenter?.sendPushMessage(
                if (isMerchant) mLoginBean.id.toString() else mLoginBean.registerName,
                msgId,
                isMerchant
            )
        }
    }

    /**
     * The presenter must exist and be attached before requestDetail, because every request goes
     * through mPresenter?. and would do nothing on null.
     */
    override fun initData(bundle: Bundle?) {
        super.initData(bundle)
        mPresenter = createPresenter()
        mPresenter?.attach(this)
        requestDetail()
    }

    /**
     * Only a successful result posts event 8 with "SUCCESS"; a failure is ignored here.
     */
    override fun onOrderStatus(result: BaseBean<String>) {
        if (result.isSuccess) {
            Analytics.EventBus.post(8, "SUCCESS")
        }
    }

    /**
     * Builds the screen from a JSON object whose layout depends on the business type. bType is
     * upper-cased before matching, so "trade" and "TRADE" pick the same branch. An unknown type
     * leaves the screen unfilled, and a successful result with null content does nothing. Each
     * branch reads its own field names for amount and status, and a failed result only shows its
     * error message.
     */
    override fun onOrderStatusWithTag(result: BaseBean<JsonObject>, bType: String) {
        // nNotification--消息中心账单信息
        if (result.isSuccess) {
            result.content?.also {
                when (bType.toUpperCase()) {
                    /**
                     * 充值
                     */
                    "CHARGE" -> {  // 充值
                        // Top-ups are the only branch shown with a plus sign; a missing payedPrice
                        // falls back to 0.0 before formatting to two decimals.
                        addAmount("+" + StringUtils.instance.formatDouble(it["payedPrice"]?.asDouble ?: 0.0, 2))

                        addTransactionDetail(BillStatus.Companion.getPayChannelText(this, it["chargeType"]?.asString ?: ""))
                        onTypeChanged(BillStatus.Companion.getTransactionTypeIcon(bType))

                        // Every branch calls onReady after the amount, status text and icon are
                        // set, and before any rows are added.
                        onReady()

                        // Shows the bank name of the first payment; an absent or empty payments
                        // array gives an empty string.
                        addData(
                            getResString(R.string.message_detail_show3, this),
                            it["payments"]?.asJsonArray?.firstOrNull()?.asJsonObject?.get("bankName")?.asString ?: ""
                        )
                        addData(getResString(R.string.message_detail_show4, this), it["chargeOperator"]?.asString)
                        val label = getResString(R.string.message_detail_show5, this)
                        val formattedTxnOpt = StringUtils.instance.formatTimestamp(it["creationDate"]?.asLong ?: 0, "yyyy-MM-dd HH:mm:ss")
                        addData(label, formattedTxnOpt)
                        val id = getResString(R.string.message_detail_show1, this)
                        val is2 = true
                        val value = it["tradeNo"]?.asString
                        // As in each branch, only the last row passes true as the third argument.
                        addData(id, value, is2)
                    }
                    /**
                     * 交易
                     */
                    "TRADE" -> {  // 交易
                        // Trades show the amount without a sign, unlike the other types.
                        addAmount(StringUtils.instance.formatDouble(it["totalPrice"]?.asDouble ?: 0.0, 2).toString())

                        val status = it["status"]?.asString ?: ""

                        addTransactionDetail(BillStatus.Companion.getChargeStatusText(this, status))
                        onTypeChanged(BillStatus.Companion.getTransactionTypeIcon(bType))

                        onReady()

                        addData(
                            getResString(R.string.message_detail_show1, this),
                            it["tradeNo"]?.asString
                        )
                        addData(
                            getResString(R.string.message_detail_show2, this),
                            StringUtils.instance.formatTimestamp(it["creationDate"]?.asLong ?: 0, "yyyy-MM-dd HH:mm:ss"),
                            true
                        )

                        // The status is compared exactly, so only upper-case "PENDING" offers the
                        // pay button; any other value, including the empty string from a missing
                        // field, hides it.
                        if (status == "PENDING") {
                            setButton(true, getResString(R.string.person_bill_pay, this))
                            // The pay parameters take totalPrice, id and title, falling back to
                            // 0.0 and 0. Each setParams call in this method passes true as the
                            // last argument, while onOrderDetail passes false.
                            setParams(
                                it["totalPrice"]?.asDouble ?: 0.0,
                                it["id"]?.asInt ?: 0,
                                it["title"]?.asString,
                                true
                            )
                        } else {
                            setButton(false, "")
                        }
                    }
                    /**
                     * 提现
                     */
                    "WITHDRAW" -> {  // 提现
                        // Withdrawals, transfers, refunds and agency top-ups are all shown with a
                        // minus sign.
                        addAmount("-" + StringUtils.instance.formatDouble(it["amount"]?.asDouble ?: 0.0, 2))

                        val status = it["withdrawalStatus"]?.asString ?: ""

                        addTransactionDetail(BillStatus.Companion.getPendingStatusAliasText(this, status))
                        onTypeChanged(BillStatus.Companion.getTransactionTypeIcon(bType))

                        onReady()

                        addData(getResString(R.string.withDraw_bank_account, this), it["bankAccountName"]?.asString)
                        addData(getResString(R.string.message_detail_show11, this), it["bankAccount"]?.asString)
                        addData(getResString(R.string.message_detail_show12, this), it["bank"]?.asString)
                        addData(
                            getResString(R.string.message_detail_show13, this),
                            StringUtils.instance.formatTimestamp(it["creationDate"]?.asLong ?: 0L, "yyyy-MM-dd HH:mm:ss")
                        )

                        addData(
                            getResString(R.string.message_detail_show1, this),
                            it["tradeNo"]?.asString,
                            true
                        )
                    }
                    /**
                     * 转账
                     */
                    "TRANSFER" -> {
                        addAmount("-" + StringUtils.instance.formatDouble(it["totalPrice"]?.asDouble ?: 0.0, 2))

                        // Transfers read their status from agencyStatus, the same field agency
                        // top-ups use, not from status.
                        val status = it["agencyStatus"]?.asString ?: ""

                        addTransactionDetail(BillStatus.Companion.getRefundStatusAliasText(this, status))
                        onTypeChanged(BillStatus.Companion.getTransactionTypeIcon(bType))

                        onReady()


                        addData(
                            getResString(R.string.message_detail_show6, this),
                            it["payOperate"]?.asString
                        )
                        addData(
                            getResString(R.string.message_detail_show7, this),
                            it["quantity"]?.asString
                        )
                        val label = getResString(R.string.message_detail_show8, this)

                        // The transfer mode text is looked up from virementType, which is an empty
                        // string when the field is absent.
                        val formattedTxnOpt = BillStatus.Companion.getTransferModeText(this, it["virementType"]?.asString ?: "")
                        addData(label, formattedTxnOpt)
                        addData(
                            getResString(R.string.person_bill_show4, this),
                            StringUtils.instance.formatTimestamp(it["creationDate"]?.asLong ?: 0L, "yyyy-MM-dd HH:mm:ss")
                        )

                        addData(
                            getResString(R.string.message_detail_show9, this),
                            it["tradeNo"]?.asString
                        )

                        addData(
                            getResString(R.string.message_detail_show10, this),
                            it["memo"]?.asString,
                            true
                        )

                        // Same pay-button rule as trades, but the parameters use description
                        // instead of title.
                        if (status == "PENDING") {
                            setButton(true, getResString(R.string.person_bill_pay, this))
                            setParams(
                                it["totalPrice"]?.asDouble ?: 0.0,
                                it["id"]?.asInt ?: 0,
                                it["description"]?.asString,
                                true
                            )
                        } else {
                            setButton(false, "")
                        }
                    }
                    /**
                     * 退款
                     */
                    "REFUND" -> {
                        addAmount("-" + StringUtils.instance.formatDouble(it["amount"]?.asDouble ?: 0.0, 2))

                        val status = it["status"]?.asString ?: ""
                        addTransactionDetail(
                            BillStatus.Companion.getSettledStatusText(this, status))
                        onTypeChanged(BillStatus.Companion.getTransactionTypeIcon(bType))

                        onReady()

                        // Refunds show outRefundNo under the label the other branches use for
                        // tradeNo.
                        addData(
                            getResString(R.string.message_detail_show1, this),
                            it["outRefundNo"]?.asString
                        )
                        addData(
                            getResString(R.string.message_detail_show2, this),
                            StringUtils.instance.formatTimestamp(it["creationDate"]?.asLong ?: 0L, "yyyy-MM-dd HH:mm:ss"),
                            true
                        )
                    }
                    /**
                     * 代充
                     */
                    "AGENCY" -> {
                        // The header amount is agencyAmount, while the row below and the pay
                        // parameters use totalPrice.
                        addAmount("-" + StringUtils.instance.formatDouble(it["agencyAmount"]?.asDouble ?: 0.0, 2))

                        val status = it["agencyStatus"]?.asString ?: ""

                        addTransactionDetail(BillStatus.Companion.getAgencyStatusText(this, status))
                        onTypeChanged(BillStatus.Companion.getTransactionTypeIcon(bType))
                        onReady()

                        addData(
                            getResString(R.string.message_detail_show14, this),
                            it["chargeOperator"]?.asString
                        )
                        addData(
                            getResString(R.string.message_detail_show15, this),
                            StringUtils.instance.formatDouble(it["totalPrice"]?.asDouble ?: 0.0, 2)
                        )
                        addData(
                            getResString(R.string.message_detail_show16, this),
                            it["quantity"]?.asString
                        )
                        val label = getResString(R.string.message_detail_show17, this)

                        val formattedTxnOpt =
                            BillStatus.Companion.getTransferModeText(this, it["chargeType"]?.asString ?: "")
                        addData(label, formattedTxnOpt)
                        addData(
                            getResString(R.string.message_detail_show18, this),
                            StringUtils.instance.formatTimestamp(it["creationDate"]?.asLong ?: 0L, "yyyy-MM-dd HH:mm:ss")
                        )
                        val label2 = getResString(R.string.message_detail_show19, this)

                        val formattedTxnOpt2 = it["tradeNo"]?.asString
                        addData(label2, formattedTxnOpt2, true)

                        // Agency top-ups offer payment on "WAITING" rather than "PENDING".
                        if (status == "WAITING") {
                            setButton(true, getResString(R.string.person_bill_pay, this))
                            setParams(
                                it["totalPrice"]?.asDouble ?: 0.0,
                                it["id"]?.asInt ?: 0,
                                it["description"]?.asString, true
                            )
                        } else {
                            setButton(false, "")
                        }
                    }
                    else -> {}
                }
            }
        } else {
            // The error message is shown as a short toast.
            showToast(this, result.errorMsg, Toast.LENGTH_SHORT)
        }
    }

    /**
     * onStart and onComplete bracket each request with the loading dialog: it is shown when a
     * request starts and dismissed when the request finishes.
     */
    override fun onComplete(arg: Any?) {
        dismissLoadDialog()
    }

    override fun onStart(tag: String?, arg: Any?) {
        showLoadDialog()
    }

    /**
     * Presenter errors are only shown as a short toast; the screen is left as it is.
     */
    override fun showError(message: String?, arg: Any?) {
        showToast(this, message, Toast.LENGTH_SHORT)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the pay flow started with the pay request code counts. The
        // event code is 3 when isEnabled is true and 2 otherwise, and this screen then closes.
        if (requestCode == BaseDetailActivity.Companion.limit && resultCode == Activity.RESULT_OK) {
            Analytics.EventBus.post(
                if (isEnabled) 3 else 2,
                "SUCCESS"
            )
            finish()

        }
    }

    /**
     * Outstanding requests are cancelled before the presenter is detached from this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        mPresenter?.cancelAllRequest()
        mPresenter?.detach()
    }

    /**
     * Fills the screen from the main order detail. Unlike the tagged path, amountStr is shown as
     * received, with no formatting or sign, and type and status are resolved together into one
     * status text.
     */
    override fun onOrderDetail(result: BaseBean<JsonObject>) {
        if (result.isSuccess) {
            result.content?.also {
                // 主订单详情
                addAmount(it["amountStr"]?.asString ?: "")
                val type = it["type"]?.asString ?: ""
                val status = it["status"]?.asString ?: ""
                addTransactionDetail(BillStatus.Companion.getStatusText(this, type, status))
                onTypeChanged(BillStatus.Companion.getTransactionTypeIcon(type))

                val businessCnStr = it["businessCn"]?.asString ?: ""

                onReady()

                addData(
                    getResString(R.string.person_bill_show1, this),
                    businessCnStr
                )

                // The second row joins the business name and the title with a dash, so a business
                // name "Top-up" with a missing title gives "Top-up-".
                addData(
                    getResString(R.string.person_bill_show2, this),
                    businessCnStr + "-" + (it["title"]?.asString ?: "")
                )
                addData(
                    getResString(R.string.person_bill_show3, this),
                    it["txnOpt"]?.asString
                )
                addData(
                    getResString(R.string.person_bill_show4, this),
                    StringUtils.instance.formatTimestamp(it["dateTime"]?.asLong ?: 0L, "yyyy-MM-dd HH:mm:ss")
                )
                addData(
                    getResString(R.string.person_bill_show5, this),
                    it["tradeNo"]?.asString,
                    true
                )
                // Both type and status are upper-cased here, so a "pending" invoice or transfer
                // also offers payment, unlike the exact-case checks in onOrderStatusWithTag.
                val isInvoiceOrTransfer = type.toUpperCase() == TransactionType.INVOICE.value ||
                        type.toUpperCase() == TransactionType.TRANSFER.value
                if (status.toUpperCase() == "PENDING" && isInvoiceOrTransfer) {
                    setButton(true, getResString(R.string.person_bill_pay, this))
                    // Pays with the amount field, falling back to 0.0, and passes false as the
                    // last argument where the tagged path passes true.
                    setParams(
                        it["amount"]?.asDouble ?: 0.0,
                        it["id"]?.asInt ?: 0,
                        it["title"]?.asString, false
                    )
                } else {
                    setButton(false, "")
                }
            }
        } else {
            showToast(this, result.errorMsg, Toast.LENGTH_SHORT)
        }
    }

    companion object {
        /**
         * The extra keys must match the ones requestDetail reads. A null context starts nothing.
         * FLAG_ACTIVITY_NEW_TASK lets the screen be started from a context that is not an
         * Activity. businessType may be null, and requestDetail reads a null back as an empty
         * string.
         */
        fun start(
            context: Context?,
            msgId: Int,
            orId: String, businessType: String?,
            isRead: Boolean,
            isMerchant: Boolean
        ) {
            context?.startActivity(
                Intent(context, MessageDetailActivity::class.java)
                    .putExtra("is_merchant_key", isMerchant)
                    .putExtra("msg_id_key", msgId)
                    .putExtra("msg_order_id_key", orId)
                    .putExtra("msg_businessType_key", businessType)
                    .putExtra("msg_read_key", isRead)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )

        }
    }
}

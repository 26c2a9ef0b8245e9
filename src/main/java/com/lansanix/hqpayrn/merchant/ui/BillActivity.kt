/*
 * Shows a merchant's bill summary and a two-column grid of bill items for a chosen date range and
 * payment type. A private BillFilter holds the current range and type, starting at yesterday in
 * GMT+08:00 with normal pay. Two wheel dialogs edit the filter, and only an actual change
 * refreshes the two labels and calls onViewReady, which asks the presenter for both the summary
 * and the item list. The presenter answers through onBillDetail, which fills the summary text
 * views, and onBillItems, which replaces the adapter's rows.
 */
package com.lansanix.hqpayrn.merchant.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lansanix.hqpayrn.base.ext.ToastExtKt
import com.lansanix.hqpayrn.base.util.DateFormatUtils
import com.lansanix.hqpayrn.base.util.StringUtils
import com.lansanix.hqpayrn.common.AppContext2
import com.lansanix.hqpayrn.common.bean.BaseBean
import com.lansanix.hqpayrn.common.bean.IdNext
import com.lansanix.hqpayrn.common.bean.Next
import com.lansanix.hqpayrn.common.bean.TimeNext
import com.lansanix.hqpayrn.common.ui.MvpActivity
import com.lansanix.hqpayrn.common.ui.dialog.WheelDialog
import com.lansanix.hqpayrn.merchant.R
import com.lansanix.hqpayrn.merchant.bean.QueryBillBean
import com.lansanix.hqpayrn.merchant.bean.QueryBillItemBean
import com.lansanix.hqpayrn.merchant.callback.BillCallback
import com.lansanix.hqpayrn.merchant.payment.BillQueryPresenter
import com.lansanix.hqpayrn.merchant.ui.adapter.BillItemAdapter
import java.util.Calendar

class BillActivity : MvpActivity<BillCallback, BillQueryPresenter>(), BillCallback {

    private var billAdapter: BillItemAdapter? = null
    /**
     * Each of these getters calls findViewById on every access instead of holding a reference.
     */
    private val bill_t1 get() = findViewById<TextView>(R.id.bill_t1)
    private val bill_t2 get() = findViewById<TextView>(R.id.bill_t2)
    private val bill_t3 get() = findViewById<TextView>(R.id.bill_t3)
    private val bill_t4 get() = findViewById<TextView>(R.id.bill_t4)
    private val bill_t5 get() = findViewById<TextView>(R.id.bill_t5)
    private val bill_t6 get() = findViewById<TextView>(R.id.bill_t6)
    private val bill_t7 get() = findViewById<TextView>(R.id.bill_t7)
    private val bill_t8 get() = findViewById<TextView>(R.id.bill_t8)
    private val bill_t9 get() = findViewById<TextView>(R.id.bill_t9)
    private val bill_r1 get() = findViewById<RecyclerView>(R.id.bill_r1)

    companion object {
        fun start(context: Context?) {
            context?.startActivity(Intent(context, BillActivity::class.java))
        }
    }

    /**
     * value is the exact string sent to the presenter as the pay type.
     */
    private enum class PayType(val value: String) {
        NORMAL_PAY("NORMAL_PAY"), TUNNEL_PAY("TUNNEL_PAY")
    }

    /**
     * Dates are kept as year, zero-based month as given by Calendar.MONTH, and day of month; the
     * public fields change only through updateRange and updatePayType.
     */
    private class BillFilter {

        private val todayYear: Int
        private val todayMonth: Int
        private val todayDay: Int

        var payType: PayType = PayType.NORMAL_PAY
            private set

        var startYear: Int
            private set
        var startMonth: Int
            private set
        var startDay: Int
            private set
        private var endYear: Int
        var endMonth: Int
            private set
        var endDay: Int
            private set

        private val yesterdayYear: Int
        private val yesterdayMonth: Int
        private val yesterdayDay: Int

        init {

            // Today and yesterday are fixed when the filter is created, so the label checks keep
            // comparing against that day for the life of the screen.
            val calendar = DateFormatUtils.instance.getCalendar(java.util.TimeZone.getTimeZone("GMT+08:00"))
            todayYear = calendar.get(Calendar.YEAR)
            todayMonth = calendar.get(Calendar.MONTH)
            todayDay = calendar.get(Calendar.DAY_OF_MONTH)

            // Stepping back one day lets Calendar roll the month and year, so the first of a month
            // gives the last day of the previous month.
            calendar.add(Calendar.DAY_OF_MONTH, -1)
            startYear = calendar.get(Calendar.YEAR)
            startMonth = calendar.get(Calendar.MONTH)
            startDay = calendar.get(Calendar.DAY_OF_MONTH)

            yesterdayYear = startYear
            yesterdayMonth = startMonth
            yesterdayDay = startDay

            startYear = calendar.get(Calendar.YEAR)
            startMonth = calendar.get(Calendar.MONTH)
            startDay = calendar.get(Calendar.DAY_OF_MONTH)
            // End equals start, so the default range is the single day yesterday.
            endYear = startYear
            endMonth = startMonth
            endDay = startDay
        }

        /**
         * Both texts are rebuilt from the current fields on every read, so the queries always send
         * the latest range.
         */
        val startText: String
            get() = StringUtils.instance.formatYearMonthDay(startYear, startMonth, startDay, '-')

        val endText: String
            get() = StringUtils.instance.formatYearMonthDay(endYear, endMonth, endDay, '-')

        fun updateRange(
            startYear: Int,
            startMonth: Int,
            startDay: Int,
            endYear: Int,
            endMonth: Int,
            endDay: Int
        ): Boolean {
            // Returns false when all six parts match, so callers can skip relabelling and
            // requerying.
            if (this.startYear == startYear && this.startMonth == startMonth && this.startDay == startDay && this.endYear == endYear && this.endMonth == endMonth && this.endDay == endDay) return false
            this.startYear = startYear
            this.startMonth = startMonth
            this.startDay = startDay
            this.endYear = endYear
            this.endMonth = endMonth
            this.endDay = endDay
            return true
        }

        /**
         * Same contract as updateRange: true only when the type really changed.
         */
        fun updatePayType(type: PayType): Boolean {
            if (this.payType == type) return false
            this.payType = type
            return true
        }

        fun getDateLabel(context: Context): String {
            // A one-day range equal to yesterday or today gets the matching word. Any other range
            // falls through to the formatted form below.
            if (startYear == endYear && startMonth == endMonth && startDay == endDay) {
                if (startYear == yesterdayYear && startMonth == yesterdayMonth && startDay == yesterdayDay) {
                    return context.getString(R.string.yesterday)
                }
                if (startYear == todayYear && startMonth == todayMonth && startDay == todayDay) {
                    return context.getString(R.string.nowadays)
                }
            }
            // Only the start year is compared, so a range starting this year shows as two
            // month-day parts joined by '/', with no year. Otherwise both full year-month-day
            // texts are joined by '/'.
            return if (startYear == todayYear) {
                "${StringUtils.instance.formatMonthDay(startMonth, startDay, '-')}/${StringUtils.instance.formatMonthDay(
                    endMonth, endDay, '-'
                )}"
            } else "$startText/$endText"
        }
    }

    private var filter = BillFilter()

    private var timePicker: WheelDialog? = null
    /**
     * bill_t8 shows the date label and bill_t9 the pay type name; call this after every filter
     * change so the labels match the next query.
     */
    private fun updateLabels() {
        bill_t8.text = filter.getDateLabel(this)
        bill_t9.text =
            getString(if (filter.payType == PayType.NORMAL_PAY) R.string.bill_jx_server else R.string.bill_td_server)
    }

    private fun showTimePicker() {
        // The dialog is built once and reused, so the preset indexes come from the filter as it
        // was on first open; later opens keep the dialog's own state.
        if (timePicker == null) {
            val defaultIndex = 0
            val timeNext: Next = TimeNext("all_year", defaultIndex, TimeNext.TimeType.NONE)
            val startYear = filter.startYear

            val startMonth = filter.startMonth
            val endMonth = filter.endMonth


            val startDay = filter.startDay
            val endDay = filter.endDay

            // selectable years run from 2013 up to the current start year
            var yearCount = 0
            // The year list ends at the filter's start year. For example, a start year three years
            // after 2013 gives four entries.
            for (i in 2013 until startYear + 1) {
                timeNext.addNext(
                    TimeNext(
                        i.toString(), i, TimeNext.TimeType.YEAR
                    )
                )
                yearCount++
            }
            // Index of the last year entry, which is the start year; in the example above it is 3.
            val yearIndex = yearCount - 1
            val wheelDialog = WheelDialog(
                this,
                timeNext,
                3,
                timeNext, 3
            )
            wheelDialog.setOnSureListener(object : WheelDialog.OnSureListener {
                override fun onSelected(vararg entities: Next) {
                    // Entities 0 to 2 are the start year, month and day, and 3 to 5 the end ones.
                    // A selection without six TimeNext values is ignored.
                    if (entities[0] is TimeNext && entities[1] is TimeNext && entities[2] is TimeNext && entities[3] is TimeNext && entities[4] is TimeNext && entities[5] is TimeNext) {
                        val startYear = (entities[0] as TimeNext).time
                        val startMonth = (entities[1] as TimeNext).time
                        val startDay = (entities[2] as TimeNext).time

                        val endYear = (entities[3] as TimeNext).time
                        val endMonth = (entities[4] as TimeNext).time
                        val endDay = (entities[5] as TimeNext).time
                        val rst = filter.updateRange(
                            startYear, startMonth, startDay, endYear, endMonth, endDay
                        )
                        // Only a real change refreshes the labels and reissues both queries.
                        if (rst) {
                            updateLabels()
                            onViewReady()


                        }
                    }
                }
            })
            wheelDialog.setTitleRes(R.string.select_time)
            // Months are passed as their zero-based value. Days are shifted down by one, so day 1
            // maps to index 0.
            wheelDialog.selectIndexes(yearIndex, startMonth, startDay - 1, yearIndex, endMonth, endDay - 1)
            timePicker = wheelDialog
        }
        timePicker?.show()
    }

    private var typePicker: WheelDialog? = null
    private fun showTypePicker() {
        // Built once on first open and reused afterwards.
        if (typePicker == null) {
            val normalIndexDef = 0
            // Ids for the two choices. The handler maps id 2 to TUNNEL_PAY and any other id to
            // NORMAL_PAY.
            val normalPay = 1
            val tunnelPay = 2
            val next: Next = IdNext(normalIndexDef, "abc")
            (next as IdNext).addNext(IdNext(normalPay, getString(R.string.bill_jx_server)))
            next.addNext(IdNext(tunnelPay, getString(R.string.bill_td_server)))
            val wheelDialog = WheelDialog(
                this,
                next,
                1
            )
            typePicker = wheelDialog
            typePicker?.setOnSureListener(object : WheelDialog.OnSureListener {
                override fun onSelected(vararg entities: Next) {
                    // normalIndexDef is 0, so this reads the first selected entity.
                    val rst = filter.updatePayType(
                        if ((entities[normalIndexDef] as IdNext).id == tunnelPay) PayType.TUNNEL_PAY else PayType.NORMAL_PAY
                    )
                    if (rst) {
                        updateLabels()
                        onViewReady()
                    }
                }
            })
        }
        typePicker?.show()

    }

    override fun initData(savedInstanceState: Bundle?) {
        setBackClickListener {
            finish()
        }
        // The adapter is attached before any data arrives. updateLabels then shows the default
        // filter on the two clickable labels.
        billAdapter = BillItemAdapter(this, R.layout.item_merchant_bill)
        // Two items per row.
        bill_r1.layoutManager = GridLayoutManager(this, 2)
        bill_r1.adapter = billAdapter
        bill_t8.setOnClickListener {
            showTimePicker()
        }
        bill_t9.setOnClickListener {
            showTypePicker()
        }
        updateLabels()
    }

    override fun getLayoutId(): Int? {
        return R.layout.activity_bill
    }

    override fun shouldHandle(`object`: Any?): Boolean {
        return false
    }

    override fun onBillItems(billBean: BaseBean<ArrayList<QueryBillItemBean>>) {
        if (billBean.isSuccess) {
            billBean.content?.let {
                // clean true replaces the old rows and notify false defers the refresh to the
                // single call below. When content is null the old rows stay, but the refresh still
                // runs.
                billAdapter?.addAllData(
                    it, true, false
                )
            }
            billAdapter?.notifyDataSetChanged()

        } else {
            // A failed response leaves the current rows in place and only shows its error message.
            ToastExtKt.toast(this, billBean.errorMsg, 0)
        }
    }

    /**
     * Both requests send the same user id, range texts and pay type value, so the summary and the
     * list always describe the same filter.
     */
    override fun onViewReady() {
        presenter?.queryBill(
            AppContext2.getInstance().getUser().id,
            filter.startText, filter.endText, filter.payType.value
        )

        presenter?.queryBillItem(
            AppContext2.getInstance().getUser().id,
            filter.startText, filter.endText, filter.payType.value
        )

    }

    override fun createPresenter(): BillQueryPresenter {
        return BillQueryPresenter()
    }

    override fun onBillDetail(billBean: BaseBean<QueryBillBean>) {
        if (billBean.isSuccess) {
            billBean.content?.let {
                // Money amounts are formatted to two decimals. Counts go through the bill_bi
                // string, and amounts through money_symbol_params.
                bill_t1.text = StringUtils.instance.formatDouble(it.remain, 2)
                bill_t2.text = ToastExtKt.getFormattedString(R.string.bill_bi, this, it.xssk)
                bill_t3.text = ToastExtKt.getFormattedString(R.string.money_symbol_params, this,
                    StringUtils.instance.formatDouble(it.income, 2)
                )
                bill_t4.text = ToastExtKt.getFormattedString(R.string.bill_bi, this, it.xstk)
                bill_t5.text = ToastExtKt.getFormattedString(R.string.money_symbol_params, this,
                    StringUtils.instance.formatDouble(it.outcome, 2)
                )
                bill_t6.text = ToastExtKt.getFormattedString(R.string.bill_bi, this, it.otherCount)
                bill_t7.text = ToastExtKt.getFormattedString(R.string.money_symbol_params, this, StringUtils.instance.formatDouble(it.otherAmount, 2)
                )
            }
        } else {
            ToastExtKt.toast(this, billBean.errorMsg, 0)
        }
    }

}

/*
 * Shows a paged list of withdrawal records for one chosen calendar month and opens a detail screen
 * when a row is tapped. Every request goes through loadRecords, which asks the presenter for one
 * page of 10 records between the selected month's start and end dates. The presenter answers
 * through onWithdrawPage, which hands the page to the adapter and advances pageIndex.
 * Pull-to-refresh, lazy load, a ready condition and a new month choice each start again from the
 * first page, while the adapter's load-more asks for the next page. The selected year and month
 * drive both the tv_moon label and the request dates.
 */
package com.lansanix.hqpayrn.merchant.ui.finance

import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lansanix.hqpayrn.base.ext.ToastExtKt
import com.lansanix.hqpayrn.base.util.DateUtils
import com.lansanix.hqpayrn.base.util.StringUtils
import com.lansanix.hqpayrn.common.bean.BaseBean
import com.lansanix.hqpayrn.common.bean.Next
import com.lansanix.hqpayrn.common.bean.TimeNext
import com.lansanix.hqpayrn.common.ui.adapter.BaseListAdapter
import com.lansanix.hqpayrn.common.ui.dialog.WheelDialog
import com.lansanix.hqpayrn.common.ui.fragment.BaseMvpFragment
import com.lansanix.hqpayrn.common.AppContext2
import com.lansanix.hqpayrn.merchant.R
import com.lansanix.hqpayrn.merchant.callback.WithdrawPageCallback
import com.lansanix.hqpayrn.merchant.bean.WithDrawBean
import com.lansanix.hqpayrn.merchant.bean.WithDrawPageBean
import com.lansanix.hqpayrn.merchant.payment.WithdrawListPresenter
import com.lansanix.hqpayrn.merchant.ui.MerchantWithDrawDetailActivity
import java.util.Calendar

class WithdrawRecordFragment : BaseMvpFragment<WithdrawPageCallback, WithdrawListPresenter>(), WithdrawPageCallback {
    /**
     * Zero-based index of the page the next request asks for; only a successful page moves it
     * forward, so after a failure load-more asks for the same page again.
     */
    private var pageIndex = 0

    private var adapter: WithDrawAdapter? = null

    // 月份筛选相关字段
    private var dateDialog: WheelDialog? = null
    private val currentYear: Int = Calendar.getInstance().get(Calendar.YEAR)
    /**
     * Both values are read once, when the fragment is created, and the month is zero-based as
     * Calendar gives it (January is 0); the selected month keeps that form.
     */
    private val currentMonth: Int = Calendar.getInstance().get(Calendar.MONTH)
    private var selectedYear: Int = currentYear
    private var selectedMonth: Int = currentMonth

    /**
     * 请求提现记录，first 为 true 时从第一页开始，按已选月份传递起止时间
     */
    private fun loadRecords(first: Boolean) {
        // A first load restarts at page 0; onWithdrawPage then sees pageIndex == 0 and tells the
        // adapter to replace its rows instead of adding to them.
        if (first) {
            pageIndex = 0
        }
        val userId = AppContext2.getInstance().user.id
        // The page size of 10 here is the same 10 that onWithdrawPage passes to appendData.
        getPresenter()?.queryWithdrawals(
            userId,
            pageIndex,
            10,
            DateUtils.getMonthStart(selectedYear, selectedMonth, '-'),
            DateUtils.getMonthEnd(selectedYear, selectedMonth, '-')
        )
    }

    /**
     * 构建 tv_moon 的标签文本
     * 当年当月显示"本月"，否则显示 年-月
     */
    private fun buildDateLabel(): String {
        // "This month" text shows only when both year and month equal the values read at creation;
        // any other choice shows the year, a dash and DateUtils.formatMonth of the zero-based
        // month.
        return if (selectedYear == currentYear && selectedMonth == currentMonth) {
            getString(R.string.recharge_now_month)
        } else {
            "$selectedYear-${DateUtils.formatMonth(selectedMonth)}"
        }
    }

    /**
     * 打开月份选择器
     */
    private fun showYearMonthPicker() {
        // The dialog is built only on the first call; later calls reuse the same instance and just
        // show it.
        if (dateDialog == null) {
            val root = TimeNext("all_year", 0, TimeNext.TimeType.NONE)
            // 从2010年到今年构建年份列表
            val thisYear = Calendar.getInstance().get(Calendar.YEAR)
            val thisMonth = Calendar.getInstance().get(Calendar.MONTH)
            var yearIndex = 0
            // One YEAR entry per year from 2010 through the current year inclusive, added in
            // ascending order.
            for (i in 2010 until thisYear + 1) {
                root.addNext(TimeNext(i.toString(), i, TimeNext.TimeType.YEAR))
                yearIndex++
            }
            // With N years added the counter ends at N, so decrementing gives N - 1, the index of
            // the last entry, which is the current year.
            yearIndex--
            dateDialog = WheelDialog(requireContext(), root, 2).apply {
                setOnSureListener(object : WheelDialog.OnSureListener {
                    override fun onSelected(vararg nexts: Next) {
                        val yy = nexts[0] as? TimeNext
                        val mm = nexts[1] as? TimeNext
                        // Nothing happens unless both wheels return TimeNext values and the choice
                        // differs from the current one, so confirming the same month does not
                        // reload.
                        if (yy != null && mm != null && (yy.time != selectedYear || mm.time != selectedMonth)) {
                            selectedYear = yy.time
                            selectedMonth = mm.time
                            // 更新标签文本
                            requireView().findViewById<TextView>(R.id.tv_moon).text = buildDateLabel()
                            // 重新加载列表
                            loadRecords(true)
                        }
                    }
                })
                // 默认定位到当前年月
                selectIndexes(yearIndex, thisMonth)
            }
        }
        dateDialog?.show()
    }

    override fun initViews(savedInstanceState: Bundle) {
        // 修改 tv_moon，显示当前筛选年月
        requireView().findViewById<TextView>(R.id.tv_moon).text = buildDateLabel()

        requireView().findViewById<SwipeRefreshLayout>(R.id.rr_sfl).setOnRefreshListener {
            loadRecords(true)
        }
        // tv_moon_click 点击弹出年月选择器
        requireView().findViewById<ImageView>(R.id.tv_moon_click).setOnClickListener {
            showYearMonthPicker()
        }
        // Load-more calls loadRecords(false), which keeps pageIndex and asks for the page after
        // the last one received.
        adapter = WithDrawAdapter(requireContext(), R.layout.item_records, requireView().findViewById(R.id.rr_lv))
        adapter?.setLoadMoreListener(object : BaseListAdapter.OnLoadMoreListener {
            override fun onLoadMore() {
                loadRecords(false)
            }
        })
        requireView().findViewById<ListView>(R.id.rr_lv).adapter = adapter
        // The clicked position is used directly as an index into the adapter's items to pick the
        // record for the detail screen.
        requireView().findViewById<ListView>(R.id.rr_lv).setOnItemClickListener { _, _, position, _ ->
            MerchantWithDrawDetailActivity.launcher.start(requireContext(), adapter!!.getItems()[position])
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_recharge_record
    }

    override fun onLazyLoad() {
        super.onLazyLoad()
        loadRecords(true)
    }

    override fun onConditionReady(condition: Any) {
        super.onConditionReady(condition)
        loadRecords(true)
    }

    override fun shouldHandleResult(data: Any?): Boolean {
        return false
    }

    override fun createPresenter(): WithdrawListPresenter {
        return WithdrawListPresenter()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Clears the pull-to-refresh indicator whenever the base class reports that a request has
     * completed.
     */
    override fun onComplete(data: Any?) {
        super.onComplete(data)
        requireView().findViewById<SwipeRefreshLayout>(R.id.rr_sfl).isRefreshing = false
    }

    /**
     * Marks the list footer as failed; pageIndex stays where it was.
     */
    override fun showError(msg: String?, data: Any?) {
        super.showError(msg, data)
        adapter?.showFooterError()
    }

    override fun onWithdrawPage(page: BaseBean<WithDrawPageBean>) {
        if (page.isSuccess) {
            page.content?.apply {
                // this.page is the list inside the response bean, not the fragment's pageIndex;
                // the third argument is true only on a first load.
                adapter?.appendData(this.page, 10, pageIndex == 0)
            }
            pageIndex++
            adapter?.notifyDataSetChanged()
        } else {
            // On a failed result the server's error message is shown as a toast and the footer is
            // marked as failed, without advancing pageIndex.
            ToastExtKt.toast(requireContext(), page.errorMsg, 0)
            adapter?.showFooterError()
        }
    }

    /**
     * Fills each row with the bank, the amount formatted to 2 decimals and the creation timestamp
     * as yyyy-MM-dd HH:mm:ss.
     */
    private class WithDrawAdapter(context: Context, itemId: Int, listView: ListView) : BaseListAdapter<WithDrawBean>(context, itemId, listView) {
        override fun convert(item: WithDrawBean, viewHolder: ViewHolder<WithDrawBean>, position: Int) {
            viewHolder.apply {
                getTextView(R.id.ir_t1).text = item.bank
                getTextView(R.id.ir_t2).text = StringUtils.instance.formatDouble(item.amount, 2)
                getTextView(R.id.ir_t3).text = StringUtils.instance.formatTimestamp(item.creationDate, "yyyy-MM-dd HH:mm:ss")
            }
        }
    }
}

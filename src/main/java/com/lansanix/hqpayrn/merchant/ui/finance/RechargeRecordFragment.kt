/*
 * Shows a paged list of recharge records for one chosen month, loaded on first lazy load,
 * pull-to-refresh, a month change or the adapter's load-more callback. Every load goes through
 * loadRecords, which asks the presenter for page pageIndex of 10 rows between the month's start
 * and end dates. The presenter answers through onRechargePage, which appends the rows to the
 * adapter, mirrors them in records and advances pageIndex. pageIndex is the state the calls share:
 * it is reset to 0 before a fresh load and raised only after a successful response. onComplete
 * stops the refresh spinner, and showError puts the adapter footer into its error state.
 */
package com.lansanix.hqpayrn.merchant.ui.finance

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lansanix.hqpayrn.base.util.DateUtils
import com.lansanix.hqpayrn.common.bean.BaseBean
import com.lansanix.hqpayrn.common.bean.Next
import com.lansanix.hqpayrn.common.bean.TimeNext
import com.lansanix.hqpayrn.common.ui.adapter.BaseListAdapter
import com.lansanix.hqpayrn.common.ui.dialog.WheelDialog
import com.lansanix.hqpayrn.common.ui.fragment.BaseMvpFragment
import com.lansanix.hqpayrn.common.AppContext2
import com.lansanix.hqpayrn.merchant.R
import com.lansanix.hqpayrn.merchant.callback.RechargePageCallback
import com.lansanix.hqpayrn.merchant.bean.RechargeBean
import com.lansanix.hqpayrn.merchant.bean.RechargePageBean
import com.lansanix.hqpayrn.merchant.payment.RechargePresenter
import com.lansanix.hqpayrn.merchant.ui.MerchantRechargeDetailActivity
import com.lansanix.hqpayrn.merchant.ui.adapter.RechargeRecordAdapter
import java.util.Calendar

class RechargeRecordFragment : BaseMvpFragment<RechargePageCallback, RechargePresenter>(), RechargePageCallback {
    /**
     * Copied from the adapter's isReachedEnd after each successful page, so initViews can hand it
     * to a newly built adapter together with records.
     */
    private var reachedEnd = false
    private var adapter: RechargeRecordAdapter? = null
    /**
     * Next page number to request; while it is 0 the next response replaces the list instead of
     * extending it.
     */
    private var pageIndex = 0
    private var monthPickerDialog:WheelDialog? = null
    private val currentYear = Calendar.getInstance().get(Calendar.YEAR)
    /**
     * Calendar.MONTH counts from 0, so in March this holds 2; selectedMonth starts on the same
     * scale. Both fields are fixed when the fragment is created.
     */
    private val currentMonth = Calendar.getInstance().get(Calendar.MONTH)
    private var selectedYear= currentYear
    private var selectedMonth = currentMonth

    /**
     * The loaded rows are kept here as well as in the adapter, so a recreated view can be refilled
     * with them and the saved reachedEnd flag.
     */
    private val records = ArrayList<RechargeBean>()

    /**
     * A new adapter is built each time the view is created, then seeded from records and
     * reachedEnd.
     */
    override fun initViews(savedInstanceState: Bundle) {
        requireView().findViewById<TextView>(R.id.tv_moon)?.text = formatMonthLabel()
        requireView().findViewById<SwipeRefreshLayout>(R.id.rr_sfl)?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                loadRecords(true)
            }

        })
        adapter = RechargeRecordAdapter(requireContext(), R.layout.item_records, requireView().findViewById<ListView>(R.id.rr_lv))
        adapter?.setLoadMoreListener(object : BaseListAdapter.OnLoadMoreListener {
            override fun onLoadMore() {
                loadRecords(false)
            }
        })
        requireView().findViewById<ListView?>(R.id.rr_lv)?.adapter = adapter
        requireView().findViewById<ListView?>(R.id.rr_lv)?.setOnItemClickListener(object: AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // adapter!! relies on the adapter assigned above before any click can arrive.
                MerchantRechargeDetailActivity.start(requireContext(), adapter!!.getItems()[position])
            }
        })
        // Refilling from records lets a recreated view show rows already loaded without sending a
        // new request.
        adapter?.setItems(records, reachedEnd, true)
        adapter?.notifyDataSetChanged()
        requireView().findViewById<ImageView>(R.id.tv_moon_click)?.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                showMonthPicker()
            }

        })
    }

    /**
     * The dialog is built only on the first call and reused afterwards, so its year list is the
     * one computed at first opening.
     */
    private fun showMonthPicker() {
        if(monthPickerDialog == null){
            var selectIndex = 0
            var yearCount = 0
            val yearNext = TimeNext("all_year", 0, TimeNext.TimeType.NONE)
            // These locals shadow the fields and are read fresh when the dialog is first built.
            val currentYear = Calendar.getInstance().get(Calendar.YEAR)
            val currentMonth = Calendar.getInstance().get(Calendar.MONTH)
            // years offered: 2010 up to the current one, the latest preselected
            for (i in 2010..currentYear){
                val next = TimeNext(i.toString(), i, TimeNext.TimeType.YEAR)
                yearNext.addNext(next)
                yearCount++
            }
            // For example, with a current year of 2024 the loop adds 2010..2024, so yearCount is
            // 15 and selectIndex is 14, the last year.
            selectIndex = yearCount - 1
            monthPickerDialog = WheelDialog(requireContext(), yearNext, 2)
            monthPickerDialog?.setOnSureListener(object: WheelDialog.OnSureListener {
                override fun onSelected(vararg next: Next?) {
                    // The choice is acted on only when both wheels return a TimeNext; anything
                    // else is ignored.
                    if(next[0] is TimeNext && next[1] is TimeNext){
                        val year = (next[0] as TimeNext).time
                        val month = (next[1] as TimeNext).time
                        // Choosing the month already shown changes nothing and sends no request.
                        if(year != selectedYear || month != selectedMonth ) {
                            selectedYear = year
                            selectedMonth = month
                            requireView()?.findViewById<TextView?>(R.id.tv_moon)?.text = formatMonthLabel()
                            loadRecords(true)
                        }
                    }
                }
            })
            monthPickerDialog?.selectIndexes(selectIndex, currentMonth)
        }
        monthPickerDialog?.show()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_recharge_record
    }

    override fun onLazyLoad() {
        super.onLazyLoad()
        loadRecords(true)
    }

    /**
     * clearList resets pageIndex, so the response replaces the list. A load-more keeps pageIndex,
     * which onRechargePage has already advanced past the last loaded page.
     */
    private fun loadRecords(clearList:Boolean) {
        if(clearList)
            pageIndex = 0
        presenter?.loadCharges(
            AppContext2.getInstance().user.id,
            pageIndex,
            10,
            null,
            DateUtils.getMonthStart(selectedYear, selectedMonth, '-'),
            DateUtils.getMonthEnd(selectedYear, selectedMonth, '-')
        )
    }

    /**
     * Returns the localized current-month string when the selection equals the month at fragment
     * creation; otherwise the year, a dash, then DateUtils.formatMonth(selectedMonth).
     */
    private fun formatMonthLabel(): String {
        return if(selectedYear == currentYear && selectedMonth == currentMonth){
            getString(R.string.recharge_now_month)
        }else{
            selectedYear.toString() + "-" + DateUtils.formatMonth(selectedMonth)
        }
    }

    /**
     * pageIndex == 0 tells both the adapter and records to replace rather than append. pageIndex
     * rises on every success, even when content is null.
     */
    override fun onRechargePage(page: BaseBean<RechargePageBean>) {
        if (page.isSuccess) {
            page.content?.let {
                // The page size 10 passed here is the same one loadRecords requests.
                adapter?.appendData(it.page, 10, pageIndex == 0)
                if (pageIndex == 0) {
                    records.clear()
                }
                // records mirrors the adapter's rows so they survive view recreation.
                it.page?.let(records::addAll)
                reachedEnd = adapter?.isReachedEnd ?: false
            }
            adapter?.notifyDataSetChanged()
            pageIndex ++
        } else {
            // pageIndex is left unchanged, so the next load-more asks for the same page again.
            showError(page.errorMsg, null)
        }
    }

    override fun shouldHandleResult(data: Any?): Boolean {
        return false;
    }

    override fun createPresenter(): RechargePresenter {
        return RechargePresenter()
    }

    override fun onComplete(data:Any?) {
        super.onComplete(data)
        // Runs when any request finishes, including load-more, so the pull-to-refresh spinner
        // always stops.
        requireView().findViewById<SwipeRefreshLayout>(R.id.rr_sfl).isRefreshing = false
    }

    override fun showError(errorMessage: String?, data:Any?) {
        super.showError(errorMessage, data)
        // Besides the base error handling, the list footer switches to its error state.
        adapter?.showFooterError()
    }
}

/*
 * Shows the user's bills as a month-grouped list with a floating summary header that tracks the
 * topmost visible month, and lets the user refresh, pick a period or apply a type and amount
 * filter. Every reload goes through requestBills, which sends a BillQuery's page, date range, type
 * and amount bounds to the presenter, and the reply arrives in onBillPage. User actions work on a
 * copy held in pendingQuery, and takePendingQuery copies it into the live query only when a page
 * arrives, so an unanswered request leaves the live query unchanged. Without a filter, each
 * finished month triggers a load of the month before it, until the range spans six months back.
 */
package com.lansanix.hqpayrn.person.ui.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.core.widget.ListViewCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lansanix.hqpayrn.base.ext.ToastExtKt
import com.lansanix.hqpayrn.base.ext.ToastExtKt.getFormattedString
import com.lansanix.hqpayrn.base.ext.ToastExtKt.getString
import com.lansanix.hqpayrn.base.util.ColorUtils
import com.lansanix.hqpayrn.base.util.DateFormatUtils
import com.lansanix.hqpayrn.base.util.DisplayUtils
import com.lansanix.hqpayrn.base.util.StringUtils
import com.lansanix.hqpayrn.common.AppContext2
import com.lansanix.hqpayrn.common.bean.BaseBean
import com.lansanix.hqpayrn.common.bean.Next
import com.lansanix.hqpayrn.common.bean.TimeNext
import com.lansanix.hqpayrn.common.model.TransactionType
import com.lansanix.hqpayrn.common.ui.adapter.BaseListAdapter
import com.lansanix.hqpayrn.common.ui.dialog.WheelDialog
import com.lansanix.hqpayrn.common.ui.fragment.BaseMvpFragment
import com.lansanix.hqpayrn.common.ui.view.MultiScrollListView
import com.lansanix.hqpayrn.common.util.Analytics
import com.lansanix.hqpayrn.common.util.CacheStore
import com.lansanix.hqpayrn.common.util.StatusBarViews
import com.lansanix.hqpayrn.person.R
import com.lansanix.hqpayrn.person.bean.PersonBill
import com.lansanix.hqpayrn.person.bean.PersonBillPageBean
import com.lansanix.hqpayrn.person.callback.BillPageCallback
import com.lansanix.hqpayrn.person.paycode.InvoicesPresenter
import com.lansanix.hqpayrn.person.ui.PersonBillDetailActivity
import com.lansanix.hqpayrn.person.ui.PersonBillFilterActivity
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/**
 * Registered with Analytics.EventBus under code 1 from initViews to onDestroyView, so onResult can
 * trigger a refresh.
 */
class PersonBillFragment : BaseMvpFragment<BillPageCallback, InvoicesPresenter>(), BillPageCallback, Analytics.ResultListener {
    /**
     * Live query created with init true, so it starts on the current month, which also stays its
     * reference month (initYear/initMonth) for period labels.
     */
    private val query = BillQuery(true)
    private val header = HeaderHolder()
    private lateinit var adapter: BillAdapter
    /**
     * Built lazily on the first showPeriodPicker call and reused afterwards.
     */
    private var periodPicker: WheelDialog? = null

    /**
     * Copy of the query for a request still in flight; null means replies apply to the live query.
     */
    private var pendingQuery: BillQuery? = null

    companion object {
        /**
         * Requested page size; a reply with fewer items than this is treated as the last page.
         */
        private var PAGE_SIZE = 1000
        /**
         * How many months before the reference month the unfiltered list may reach by automatic
         * backward loading.
         */
        private val MIN_MONTH_SPAN = 6
    }

    /**
     * Assigns layoutParams only when the margin really changes, since this runs on every scroll
     * callback.
     */
    private fun setHeaderTopMargin(topMargin: Int) {
        val params = header.headerView?.layoutParams as? ViewGroup.MarginLayoutParams

        if (params != null && params.topMargin != topMargin) {
            params.topMargin = topMargin
            header.headerView?.layoutParams = params
        }
    }

    /**
     * Passing false also drops any pending query, so load-more and lazy-load replies are read
     * against the live query; passing true keeps the copy so onBillPage can commit it.
     */
    private fun requestBills(resetRoot: Boolean, query: BillQuery) {
        if (!resetRoot) {
            pendingQuery = null
        }
        presenter?.loadInvoices(
            AppContext2.getInstance().getUser().registerName,
            query.page,
            PAGE_SIZE,
            query.getStartDate(),
            query.getEndDate(),
            query.getPaymentTypes(),
            query.minMoney?.toString(),
            query.maxMoney?.toString()
        )
    }

    /**
     * If there is no pending query, copyFrom leaves the live query unchanged and that query is
     * returned.
     */
    private fun takePendingQuery(): BillQuery {
        query.copyFrom(pendingQuery)
        pendingQuery = null
        return query
    }

    /**
     * The summary comes from the group of the topmost visible row, labelled against the reference
     * month; with no row it falls back to bindDefaultHeader.
     */
    private fun bindHeader(item: BillListItem?) {
        if (item != null) {
            header.bindSummary(
                item.group.getPeriodLabel(requireContext(), query.initYear, query.initMonth),
                item.group.otherAttribute?.totalIncome ?: 0.00,
                item.group.otherAttribute?.totalExpenditure ?: 0.00
            )

            // The tag holds the (year, month) that the period picker opens on; it is only updated
            // once bindDefaultHeader has set a first tag.
            val tag = header.timeView?.tag as? Pair<Int, Int>
            if (tag != null && (tag.first != item.group.year || tag.second != item.group.month)) {
                header.timeView?.tag = Pair(item.group.year, item.group.month)
            }
        } else {
            bindDefaultHeader()
        }
    }

    /**
     * Shows zero totals; the label is the filtered period, or the current-month string when no
     * filter is set, and the tag follows the same choice.
     */
    private fun bindDefaultHeader() {
        header.bindSummary(
            if (query.filtered) query.getPeriodLabel(requireContext()) else ToastExtKt.getString(R.string.recharge_now_month, requireContext()),
            0.00,
            0.00
        )
        header.timeView?.tag = Pair(
            if (query.filtered) query.year else query.initYear,
            if (query.filtered) query.month else query.initMonth
        )
    }

    /**
     * Pushes the floating header up while the next group row scrolls into it, so the two never
     * overlap.
     */
    private fun adjustHeaderOffset(containsHeader: Boolean, header: View?) {
        val bh = this.header.headerView!!.height
        val offset = if (containsHeader && header != null) header.top else 0

        // E.g. header height 100 and incoming group row top 40 gives margin -60; a row at 0 or
        // above 100 puts the header back at 0.
        if (offset in 1..bh) {
            setHeaderTopMargin(offset - bh)
        } else setHeaderTopMargin(0)
    }

    /**
     * The wheel has two levels: one entry per year from 2013 to the current year, each holding
     * TimeNext months, plus a plain "全部" entry that clears the period filter.
     */
    private fun showPeriodPicker(year: Int, month: Int) {
        if (periodPicker == null) {
            val first = TimeNext("all_year", 0, TimeNext.TimeType.NONE)
            val currentYear = Calendar.getInstance()[Calendar.YEAR]
            val currentMonth = Calendar.getInstance()[Calendar.MONTH]

            // Year values index the first wheel column, which is why selectIndexes subtracts 2013
            // below.
            for (y in 2013..currentYear) first.addNext(TimeNext(y.toString(), y, TimeNext.TimeType.YEAR))
            first.addNext(Next("全部"))

            periodPicker = WheelDialog(requireContext(), first, 2)
                .also {
                    // Two TimeNext picks switch to a filtered period; reloading happens only if
                    // the filter flag or the year/month actually changes. A plain Next pick
                    // returns to the unfiltered reference month, and only when a filter was
                    // active.
                    it.setOnSureListener { nexts ->
                        if (nexts[0] is TimeNext && nexts[1] is TimeNext) {
                            // Turning the filter on counts as a change even if the same year and
                            // month are picked again.
                            var yearChanged = query.isFilteredChanged(true)
                            yearChanged = yearChanged || query.isPeriodChanged((nexts[0] as TimeNext).time, (nexts[1] as TimeNext).time)

                            if (!yearChanged) return@setOnSureListener

                            // Only the copy is reset, so the live query and list stay as they are
                            // until the reply arrives.
                            pendingQuery = query.copy()
                            pendingQuery?.reset(
                                true,
                                (nexts[0] as TimeNext).time,
                                (nexts[1] as TimeNext).time
                            )

                            requestBills(true, pendingQuery!!)
                        } else if (nexts[0] is Next && query.isFilteredChanged(false)) {
                            pendingQuery = query.copy()
                            pendingQuery?.reset(false, null, null)
                            requestBills(true, pendingQuery!!)
                        }
                    }
                }
        }

        // E.g. year 2015, month 3 selects indexes (2, 3); a missing tag gives year 0, and the
        // wheel keeps its last selection.
        if (year >= 2013) periodPicker?.selectIndexes(year - 2013, month)
        periodPicker?.show()
    }

    /**
     * Steps the query back one month and to page 0 while it is fewer than MIN_MONTH_SPAN months
     * before the reference month; returns whether it stepped.
     */
    private fun extendRangeBackward(query: BillQuery): Boolean {
        // E.g. reference month 5, query month 2 in the same year gives a span of 3, so it steps.
        // Spans 0 to 5 step, so at most seven months load in total.
        if ((query.initYear - query.year) * 12 + (query.initMonth - query.month) < MIN_MONTH_SPAN) {
            query.page = 0
            // Month 0 (January) gives -1, which wraps to month 11 of the previous year.
            val monthsFromBase = query.month - 1
            var newYear = query.year
            var newMonth = monthsFromBase
            if (monthsFromBase < 0) {
                newYear -= 1
                newMonth += 12
            }
            // No effect on values already in 0..11.
            newMonth %= 12
            query.year = newYear
            query.month = newMonth
            // Keeps maxDay, and so getEndDate, in step with the new month.
            query.updateMaxDay()
            return true
        }
        return false
    }

    override fun initViews(savedInstanceState: Bundle) {
        requireView().findViewById<LinearLayout>(R.id.pb_parent)
            .addView(StatusBarViews.instance.create(requireContext(), -1, DisplayUtils.instance.getStatusBarHeight(requireContext()), -1), 0)
        findView<View>(R.id.top_back).visibility = View.INVISIBLE
        findView<TextView>(R.id.top_title).setText(R.string.person_my_bill)
        Log.i("1443", "2");
        CacheStore.getInstance().putString("zflx_s", "2");
        header.bindViews()

        // Pull-to-refresh reloads page 0; for an unfiltered query resetPage also returns to the
        // reference month.
        requireView().findViewById<SwipeRefreshLayout>(R.id.pb_srfl).setOnRefreshListener {
            pendingQuery = query.copy()
            pendingQuery?.resetPage()
            requestBills(true, pendingQuery!!)
        }

        // Lets the swipe gesture start only when the list can no longer scroll up.
        requireView().findViewById<SwipeRefreshLayout>(R.id.pb_srfl).setOnChildScrollUpCallback { parent, child ->
            ListViewCompat.canScrollList(requireView().findViewById<MultiScrollListView>(R.id.pb_l1), -1)
        }

        // Load-more uses the live query, whose page onBillPage has already advanced past the last
        // loaded page.
        adapter = BillAdapter(requireContext(), R.layout.item_person_bill, requireView().findViewById<MultiScrollListView>(R.id.pb_l1), query.initYear, query.initMonth).apply {
            setLoadMoreListener { requestBills(false, query) }
        }
        requireView().findViewById<MultiScrollListView>(R.id.pb_l1).adapter = adapter
        // Type 1 rows carry a bill; type 0 rows are group headers and are ignored here.
        requireView().findViewById<MultiScrollListView>(R.id.pb_l1).setOnItemClickListener { parent, view, position, id ->
            if (adapter.getItemViewType(position) == 1)
                PersonBillDetailActivity.launch(requireContext(), adapter.items[position].bill!!)
        }
        requireView().findViewById<MultiScrollListView>(R.id.pb_l1).setOnScrollListener(object : AbsListView.OnScrollListener {
            // Skips the adapter's empty and footer views at either end, finds the first visible
            // group row to offset the floating header, then binds the header to the item at the
            // first real visible position.
            override fun onScroll(view: AbsListView, firstVisibleIndex: Int, visibleCount: Int, totalCount: Int) {
                val firstItemHeader = // 首项为头部
                    if (visibleCount > 0) adapter.isEmptyView(requireView().findViewById<MultiScrollListView>(R.id.pb_l1).getChildAt(0)) else false

                val lastItemFooter = // 尾项为底部
                    if (visibleCount > 0) adapter.isFooterView(requireView().findViewById<MultiScrollListView>(R.id.pb_l1).getChildAt(visibleCount - 1)) else false

                // E.g. firstVisibleIndex 0 with the empty view on top gives 1, and the visible
                // count drops by one.
                val currentFirstIndex = if (firstItemHeader) firstVisibleIndex + 1 else firstVisibleIndex
                val currentVisibleCount = if (firstItemHeader) visibleCount - 1 else visibleCount

                var header: View? = null
                var containsHeader = false
                var index = currentFirstIndex
                // End of the scan, shortened by one when the last visible child is the footer.
                val tCount = currentVisibleCount + currentFirstIndex + if (lastItemFooter) -1 else 0

                // Only the first group row found matters; it is the one that can push the floating
                // header.
                while (index < tCount) {
                    containsHeader = adapter.getItemViewType(index) == 0

                    if (containsHeader) {
                        header = requireView().findViewById<MultiScrollListView>(R.id.pb_l1).getChildAt(index - currentFirstIndex)
                        break
                    }
                    index++
                }

                adjustHeaderOffset(containsHeader, header)

                // Past the end of the items the header gets null and shows the defaults.
                val item = if (adapter.count > currentFirstIndex)
                    adapter.items[currentFirstIndex]
                else
                    null

                bindHeader(item)
            }

            override fun onScrollStateChanged(scrollView: AbsListView, p1: Int) {
            }
        })

        // Request code 200 is matched in onActivityResult; the current type bits and amount bounds
        // are passed so the filter screen can preset them.
        requireView().findViewById<Button>(R.id.pb_filter).setOnClickListener {
            PersonBillFilterActivity.launcher.startForResult(200, this, query.condition, query.minMoney?.toString(), query.maxMoney?.toString())
        }

        // Opens the picker on the period stored in the tag, or (0, 0) if none is set yet.
        header.timeView?.setOnClickListener {
            val tag = it.tag as? Pair<Int, Int>
            showPeriodPicker(tag?.first ?: 0, tag?.second ?: 0)
        }

        // Pairs with the unregister call in onDestroyView.
        Analytics.EventBus.register(this, 1);
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_person_bill
    }

    override fun onLazyLoad() {
        super.onLazyLoad()

        // First load uses the live query, the current month at page 0.
        requestBills(false, query)
    }

    override fun shouldHandleResult(value: Any?): Boolean = false

    override fun createPresenter(): InvoicesPresenter? {
        return InvoicesPresenter()
    }

    override fun onActivityResult(reqCode: Int, resCode: Int, data: Intent?) {
        super.onActivityResult(reqCode, resCode, data)

        if (reqCode == 200 && resCode == Activity.RESULT_OK) {
            val condition = data?.getIntExtra("condition", 0) ?: 0
            val minMoney = data?.getStringExtra("minMoney")
            val maxMoney = data?.getStringExtra("maxMoney")

            // Reloads only when type bits or amount bounds differ; setCondition also resets the
            // copy to page 0.
            if (query.hasConditionChanged(condition, minMoney?.toDouble(), maxMoney?.toDouble())) {
                pendingQuery = query.copy()
                pendingQuery?.setCondition(condition, minMoney?.toDouble(), maxMoney?.toDouble())

                requestBills(true, pendingQuery!!)
            }
        }
    }

    /**
     * A "SUCCESS" event on code 1, in any letter case, reloads page 0 like pull-to-refresh.
     */
    override fun onResult(trackCode: Int, clickName: String) {
        if (trackCode == 1) {
            when(clickName.toUpperCase()) {
                "SUCCESS" -> {
                    pendingQuery = query.copy()
                    pendingQuery?.resetPage()
                    requestBills(true, pendingQuery!!)
                }
            }
        }
    }

    /**
     * Commits the pending query, turns the page into rows and then either advances the page or,
     * for an unfiltered list that has run out, steps back one month and requests again at once.
     */
    override fun onBillPage(result: BaseBean<PersonBillPageBean?>) {
        if (result.isSuccess) {
            result.content?.let {
                // Shadows the field on purpose: from here the committed live query is used.
                val query = takePendingQuery()
                val page = it.page ?: ArrayList()

                val items = ArrayList<BillListItem>()

                // Page 0 opens a new group row holding the month totals; later pages reuse the
                // group of the list's last item, so their bills stay under that month.
                if (!page.isEmpty()) {
                    val group = if (query.page == 0) BillGroup(it.otherAttribute, query.year, query.month).also { group -> items.add(BillListItem(group, null, false)) }
                    else adapter.items[adapter.count - 1].group
                    page.forEachIndexed { i, bill -> items.add(BillListItem(group, bill, query.page == 0 && i == 0)) }
                }

                // items counts the group row on page 0 too, e.g. 999 bills plus the row is 1000,
                // which is not below PAGE_SIZE.
                val lastPage = items.size < PAGE_SIZE

                // True only for the first page of a filtered period or of the reference month;
                // page-0 loads of earlier months reached by stepping back leave it false.
                val forceRefresh1 = query.page == 0 && (query.filtered || query.isCurrentPeriod())
                // extendRangeBackward runs only when the first two conditions hold, and it changes
                // the query in place, so the request below already targets the earlier month.
                val forceRefresh2 = !query.filtered && lastPage && extendRangeBackward(query)

                // No more pages are reported only when this was the last page and no earlier month
                // follows.
                adapter.setItems(items, lastPage && !forceRefresh2, forceRefresh1)

                adapter.setLoading(forceRefresh2)

                // requestBills(false, …) keeps the just-stepped query live.
                if (forceRefresh2) requestBills(false, query)

                // After a step back the page is already 0 for the new month, so it is not
                // advanced.
                if (!forceRefresh2) query.page += 1

                adapter.notifyDataSetChanged()
            }
        } else {
            showError(result.errorMsg, null)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        Analytics.EventBus.unregister(this, 1);
    }

    /**
     * Stops the refresh spinner and drops any copy that was not committed.
     */
    override fun onComplete(tag: Any?) {
        super.onComplete(tag)

        requireView().findViewById<SwipeRefreshLayout>(R.id.pb_srfl).isRefreshing = false

        pendingQuery = null
    }

    override fun showError(errorMes: String?, tag: Any?) {
        super.showError(errorMes, tag)

        adapter.showFooterError()
    }

    /**
     * bill is null for a group header row; first marks the first bill of a page-0 load, whose
     * divider is hidden.
     */
    private class BillListItem(val group: BillGroup, val bill: PersonBill?, val first: Boolean)
    /**
     * Months are 0-based like Calendar.MONTH; filtered means the user picked a period, otherwise
     * the period follows the reference month and automatic backward loading.
     */
    private class BillQuery constructor(init: Boolean = false) {
        var page = 0
        var year = 0
        var initYear = 0
        var month = 0
        var initMonth = 0
        var maxDay = 0
        var condition = 0
        var minMoney: Double? = null
        var maxMoney: Double? = null
        var filtered = false

        /**
         * With init false, as in copy, every field stays 0 until copyFrom fills it.
         */
        init {
            if (init) {
                val c = Calendar.getInstance()
                year = c[Calendar.YEAR]
                initYear = year
                month = c[Calendar.MONTH]
                initMonth = month
                maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH)
            }
        }

        /**
         * A null year or month falls back to the reference month.
         */
        fun reset(filtered: Boolean, year: Int?, month: Int?) {
            page = 0
            this.filtered = filtered
            this.year = year ?: this.initYear
            this.month = month ?: this.initMonth
            updateMaxDay()
        }

        /**
         * Day 1 is set first so that, e.g., a current day of 31 does not roll a 30-day month into
         * the next one before the maximum is read.
         */
        fun updateMaxDay() {
            val c = Calendar.getInstance()
            c[Calendar.DAY_OF_MONTH] = 1
            c[Calendar.YEAR] = this.year
            c[Calendar.MONTH] = this.month
            maxDay = c.getActualMaximum(Calendar.DAY_OF_MONTH)
        }

        fun hasConditionChanged(condition: Int, minMoney: Double?, maxMoney: Double?): Boolean {
            return this.condition != condition || this.minMoney != minMoney || this.maxMoney != maxMoney
        }

        fun isFilteredChanged(filtered: Boolean): Boolean {
            return this.filtered != filtered
        }

        fun isPeriodChanged(year: Int, month: Int): Boolean {
            return this.year != year || this.month != month
        }

        fun setCondition(condition: Int, minMoney: Double?, maxMoney: Double?) {
            this.resetPage()
            this.condition = condition
            this.minMoney = minMoney
            this.maxMoney = maxMoney
        }

        fun copy(): BillQuery {
            return BillQuery().also { it.copyFrom(this) }
        }

        fun copyFrom(other: BillQuery?) {
            other?.let {
                page = it.page
                year = it.year
                initYear = it.initYear
                month = it.month
                initMonth = it.initMonth
                maxDay = it.maxDay
                condition = it.condition
                minMoney = it.minMoney
                maxMoney = it.maxMoney
                filtered = it.filtered
            }
        }

        // 多个条件位同时存在时，取最高位对应的类型
        fun getPaymentTypes(): TransactionType? {
            // E.g. condition 6 (bits 4 and 2) gives CHARGE; 0 gives null, sent as no type.
            return (if (condition and 16 != 0) TransactionType.TRANSFER else null)
                ?: (if (condition and 8 != 0) TransactionType.WITHDRAW else null)
                ?: (if (condition and 4 != 0) TransactionType.CHARGE else null)
                ?: (if (condition and 2 != 0) TransactionType.REFUND else null)
                ?: (if (condition and 1 != 0) TransactionType.INVOICE else null)
        }

        /**
         * Turns the 0-based month into two digits, e.g. 2 gives "03".
         */
        fun getMonthText(): String {
            val month = this.month + 1
            return if (month < 10) "0${month}" else "$month"
        }

        /**
         * Month is not zero-padded here: month 2 gives "<year>-3-01", and the end date uses
         * maxDay, e.g. "<year>-3-31".
         */
        fun getStartDate(): String {
            return "${year}-${month + 1}-01"
        }

        fun getEndDate(): String {
            return "${year}-${month + 1}-${maxDay}"
        }

        /**
         * Current-month string for the reference month, month only within the reference year,
         * otherwise year and month.
         */
        fun getPeriodLabel(context: Context): String {
            return if (this.initYear == this.year && this.initMonth == this.month) getString(
                R.string.recharge_now_month, context
            ) else if (this.initYear == this.year) "${getMonthText()}${getString(R.string.month, context)}" else "${this.year}${getString(R.string.year, context)}${getMonthText()}${
                getString(R.string.month, context)
            }"
        }

        fun isCurrentPeriod(): Boolean {
            return this.initYear == this.year && this.initMonth == this.month
        }

        /**
         * Unfiltered queries also return to the reference month; filtered ones keep their period.
         */
        fun resetPage() {
            this.page = 0

            if (!filtered) {
                this.year = this.initYear
                this.month = this.initMonth
            }
        }
    }

    /**
     * year and month are the reference month, used only to label group rows.
     */
    private inner class BillAdapter(
        context: Context,
        itemRes: Int,
        lv: ListView,
        private val year: Int,
        private val month: Int
    ) : BaseListAdapter<BillListItem>(context, itemRes, lv) {

        /**
         * Bill times are always shown in GMT+08:00, not the device zone.
         */
        private val dateFormat = DateFormatUtils.instance.getDateFormat("MM-dd HH:mm", TimeZone.getTimeZone("GMT+08:00"))

        /**
         * One Date reused for every row; its time is reset before each format call.
         */
        private val date = Date()

        /**
         * Rows are recycled, so each branch sets text, colour and visibility in both cases rather
         * than only when they differ from the layout defaults.
         */
        override fun convert(t: BillListItem, vh: ViewHolder<BillListItem>, position: Int) {
            if (getItemViewType(position) == 0) {
                vh.getTextView(R.id.item_pb_expenditure).text = getFormattedString(
                    R.string.person_bill_expenditure, context2,
                    getFormattedString(R.string.money_symbol_params, context2, StringUtils.instance.formatDouble(t.group.otherAttribute?.totalExpenditure ?: 0.00, 2))
                )
                vh.getTextView(R.id.item_pb_income).text = getFormattedString(
                    R.string.person_bill_income, context2,
                    getFormattedString(R.string.money_symbol_params, context2, StringUtils.instance.formatDouble(t.group.otherAttribute?.totalIncome ?: 0.00, 2))
                )
                vh.getTextView(R.id.item_pb_time).text = t.group.getPeriodLabel(context2, year, month)
            } else {
                val bill = t.bill

                if (bill != null) {
                    // Looks up zwxgsj in the fragment's layout, not in the row, and hides it once
                    // any bill row is bound.
                    requireView().findViewById<LinearLayout>(R.id.zwxgsj).visibility = View.GONE
                    vh.getTextView(R.id.ipb_t1).text = bill.businessCn + "-" + bill.title
                    date.time = bill.dateTime
                    vh.getTextView(R.id.ipb_t2).text = dateFormat.format(date)
                    // A bill whose inCome is "2" gets a minus sign; all others show the bare
                    // amount.
                    val prefix = if ("2" == bill.inCome) "-" else ""
                    vh.getTextView(R.id.ipb_t3).text = prefix + StringUtils.instance.formatDouble(bill.amount, 2)
                    vh.getImageView(R.id.ipb_i1).setImageResource(com.lansanix.hqpayrn.common.util.BillStatus.Companion.getTransactionTypeIcon(bill.type))

                    // Matching statuses show their status text in grey; others clear the text and
                    // use red.
                    if (isFailedStatus(bill.status)) {
                        vh.getTextView(R.id.ipb_t4).text = com.lansanix.hqpayrn.common.util.BillStatus.Companion.getStatusText(context2, bill.type, bill.status)
                        vh.getTextView(R.id.ipb_t3).setTextColor(ColorUtils.instance.getColor(context2, R.color.c9b))
                    } else {
                        vh.getTextView(R.id.ipb_t4).text = ""
                        vh.getTextView(R.id.ipb_t3).setTextColor(ColorUtils.instance.getColor(context2, R.color.price_red1))
                    }
                }
                if (t.first) { // 首页第一条账单隐藏分隔线
                    vh.getView2(R.id.ipb_line).visibility = View.GONE
                } else vh.getView2(R.id.ipb_line).visibility = View.VISIBLE

            }
        }

        /**
         * A row with no bill gives 1 xor 1 = 0 (group header); a row with a bill gives 0 xor 1 =
         * 1.
         */
        override fun getItemViewType(position: Int): Int {
            return (if (items[position]?.bill == null) 1 else 0).xor(1)
        }

        override fun getViewTypeCount(): Int {
            return 2
        }

        /**
         * Case-insensitive match against exactly these four strings, as spelled; null matches none
         * of them.
         */
        private fun isFailedStatus(status: String?): Boolean {
            return "OUT_DATED".equals(status, true)
                || "INVALID".equals(status, true)
                || "FAILD".equals(status, true)
                || "PENDING".equals(status, true)
        }

        /**
         * Group rows use their own layout; bill rows use the itemRes passed to the constructor.
         */
        override fun createItemView(position: Int, parent: ViewGroup, inflater: LayoutInflater): View {
            return if (getItemViewType(position) == 0)
                inflater.inflate(R.layout.item_person_bill_head, parent, false)
            else
                super.createItemView(position, parent, inflater)
        }

        /**
         * Group rows open the period picker on their own month, read from holder.data when
         * clicked.
         */
        override fun onCreateViewHolder(holder: ViewHolder<BillListItem>, position: Int) {
            super.onCreateViewHolder(holder, position)

            if (getItemViewType(position) == 0)
                holder.getTextView(R.id.item_pb_time).setOnClickListener { showPeriodPicker(holder.data.group.year, holder.data.group.month) }
        }
    }

    /**
     * Month totals from the response plus the 0-based year and month of one loaded page-0 batch.
     */
    private class BillGroup(val otherAttribute: PersonBillPageBean.OtherAttribute?, val year: Int, val month: Int) {
        fun getMonthText(): String {
            val month = month + 1
            return if (month < 10) "0${month}" else "$month"
        }

        /**
         * Same labelling as BillQuery.getPeriodLabel, but against the reference month passed in.
         */
        fun getPeriodLabel(context: Context, year: Int, month: Int): String {
            return if (year == this.year && month == this.month) getString(
                R.string.recharge_now_month, context
            ) else if (year == this.year) "${getMonthText()}${getString(R.string.month, context)}" else "${this.year}${getString(R.string.year, context)}${getMonthText()}${
                getString(R.string.month, context)
            }"
        }
    }

    /**
     * Views of the floating summary above the list; it reuses the ids of the group row layout.
     */
    private inner class HeaderHolder {
        var headerView: View? = null
        var timeView: TextView? = null
        var incomeView: TextView? = null
        var expenditureView: TextView? = null

        /**
         * Must run before any scroll callback, since adjustHeaderOffset reads headerView with !!.
         */
        fun bindViews() {
            headerView = findView(R.id.fbV)
            timeView = findView(R.id.item_pb_time)
            incomeView = findView(R.id.item_pb_income)
            expenditureView = findView(R.id.item_pb_expenditure)
        }

        /**
         * Both amounts are formatted to two decimals inside the money-symbol string, then inside
         * the income or expenditure string.
         */
        fun bindSummary(time: String, income: Double, expenditure: Double) {
            timeView?.text = time
            incomeView?.text = getFormattedString(
                R.string.person_bill_income, requireContext(),
                getFormattedString(R.string.money_symbol_params, requireContext(), StringUtils.instance.formatDouble(income, 2))
            )
            expenditureView?.text = getFormattedString(
                R.string.person_bill_expenditure, requireContext(),
                getFormattedString(R.string.money_symbol_params, requireContext(), StringUtils.instance.formatDouble(expenditure, 2))
            )
        }
    }
}

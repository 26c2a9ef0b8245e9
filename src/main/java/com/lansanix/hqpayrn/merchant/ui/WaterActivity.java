/*
 * Shows the current user's transaction records in a paged list grouped by day, with today's count
 * and total at the top, and lets the user narrow them through a filter dialog. requestWaterList
 * asks StatisticsPresenter for pages of 20, and the results come back through onWaterPackages or
 * showError. Three FilterState fields share the work: filterState holds the confirmed filter and
 * the next page, pendingFilter holds a newly chosen filter whose first page has not yet arrived,
 * and loadingFilter holds the filter of the request in flight. A response is applied only when it
 * belongs to the pending filter, or when none is pending, and the pending filter then becomes the
 * confirmed one.
 */
package com.lansanix.hqpayrn.merchant.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lansanix.hqpayrn.common.AppContext2;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.ui.MvpActivity;
import com.lansanix.hqpayrn.common.ui.adapter.BaseListAdapter;
import com.lansanix.hqpayrn.common.util.BillStatus;
import com.lansanix.hqpayrn.base.ext.ToastExtKt;
import com.lansanix.hqpayrn.base.util.DisplayUtils;
import com.lansanix.hqpayrn.base.util.StringUtils;
import com.lansanix.hqpayrn.merchant.R;
import com.lansanix.hqpayrn.merchant.callback.WaterPackageCallback;
import com.lansanix.hqpayrn.merchant.bean.WaterBean;
import com.lansanix.hqpayrn.merchant.bean.WaterPackageBean;
import com.lansanix.hqpayrn.merchant.payment.StatisticsPresenter;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

//交易记录
public final class WaterActivity extends MvpActivity<WaterPackageCallback, StatisticsPresenter> implements WaterPackageCallback {
    /**
     * 开启界面
     */
    public static final Launcher launcher = new Launcher(null);

    /**
     * Created in initData; the response handlers check it for null before use.
     */
    private WaterAdapter adapter;

    /**
     * Today's date, read once when the activity is constructed; onWaterPackages compares each day
     * of a first page against it. The month is zero-based, as Calendar.MONTH returns it.
     */
    private final int currentYear;

    private final int currentMonth;

    private final int currentDay;

    /**
     * A filter chosen in the dialog but not yet applied. onActivityResult sets it with page 1, and
     * it is copied into filterState once its first page arrives. Its identity, not its content, is
     * compared against loadingFilter.
     */
    private FilterState pendingFilter;

    /**
     * The filter of the request in flight, or null when none is. Only one request runs at a time.
     */
    private FilterState loadingFilter;

    /**
     * The confirmed filter: the dialog opens with its values, load-more requests use it, and its
     * page is the next page to fetch, starting at 1.
     */
    private final FilterState filterState;

    public WaterActivity() {
        super();
        filterState = new FilterState();

        Calendar c = Calendar.getInstance();
        currentYear = c.get(Calendar.YEAR);
        currentMonth = c.get(Calendar.MONTH);
        currentDay = c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 子类实现,用来加载布局
     *
     * @return 布局id
     */
    @Override
    public Integer getLayoutId() {
        return R.layout.activity_water;
    }

    /**
     * 本界面不处理任何事件
     */
    @Override
    public boolean shouldHandle(@NotNull Object event) {
        return false;
    }

    /**
     * 初始化标题栏与列表
     */
    @Override
    public void initData(@Nullable Bundle savedInstanceState) {
        // -1 is the colour int for opaque white and 0 is fully transparent.
        setTitleTextColor(-1);
        setSureTextColor(-1);
        setTitleBarColor(0);
        tintBackButton(-1);

        addStatusBaseHeight((LinearLayout) findCachedView(R.id.water_top_img));

        setSureButtonRes(R.string.filter, new Function1<View, Unit>() {
            @Override
            public Unit invoke(View view) {
                onClick(view);
                return Unit.INSTANCE;
            }

            public void onClick(@NotNull View it) {
                // Opens the filter dialog with request code 100, which onActivityResult checks.
                // The dialog is seeded with the confirmed filter rather than any pending one.
                FilterDialogActivity.companion.start(100, WaterActivity.this, filterState.getOrderType2(), filterState.getPayType2(), filterState.getOrderStatus(), filterState.getStartTime(), filterState.getEndTime());
            }
        });

        setBackClickListener(new Function1<View, Unit>() {
            @Override
            public Unit invoke(View view) {
                onClick(view);
                return Unit.INSTANCE;
            }

            public void onClick(@NotNull View it) {
                finish();
            }
        });


        setTitleClickListener(new Function1<View, Unit>() {
            @Override
            public Unit invoke(View view) {
                onClick(view);
                return Unit.INSTANCE;
            }

            // Tapping the title scrolls the list back to the first row.
            public void onClick(@NotNull View it) {
                ((ListView) findCachedView(R.id.water_lv)).setSelection(0);
            }
        });

        // The summary starts at zero until a first page reports today.
        showSummary(0, 0d);

        adapter = new WaterAdapter(this, (ListView) findCachedView(R.id.water_lv));
        adapter.setLoadMoreListener(new BaseListAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more pages with the confirmed filter and, unless a request is in flight,
                // drops any pending one.
                requestWaterList(false, filterState);
            }
        });
        ((ListView) findCachedView(R.id.water_lv)).setAdapter(adapter);
        ((ListView) findCachedView(R.id.water_lv)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, final int position, long id) {
                // position indexes the adapter's items directly; a header row is also the first
                // record of its day, so it opens that record's detail.
                TransactionDetailActivity.Companion.start(WaterActivity.this, adapter.getItems().get(position).getRecord());
            }
        });
    }

    /**
     * 按当前筛选条件加载流水
     */
    @Override
    public void onViewReady() {
        super.onViewReady();
        // Fetches the first page with the confirmed filter; page is 1 from FilterState's
        // constructor.
        requestWaterList(false, filterState);
    }

    /**
     * Looks up a view once and keeps it in viewCache by id. A null result is also stored, but get
     * returns null for it, so that id is looked up again on the next call.
     */
    public View findCachedView(int theId) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(theId);
        if (view == null) {
            view = findViewById(theId);
            viewCache.put(theId, view);
        }
        return view;
    }

    @Override
    public StatisticsPresenter createPresenter() {
        return new StatisticsPresenter();
    }

    @Override
    public void onWaterPackages(@NotNull BaseBean<ArrayList<WaterPackageBean>> result) {
        // Taking and clearing loadingFilter first lets requestWaterList send another request from
        // here.
        FilterState requested = loadingFilter;
        loadingFilter = null;
        // A response for another filter than the pending one is dropped, and the pending
        // filter's first page is requested instead.
        if (pendingFilter != null && requested != pendingFilter) {
            // Example: the user picks filter A, then B before A's response arrives. B's request
            // was skipped because one was in flight, so pendingFilter is B. A's response comes
            // back with requested A, and B's first page is requested here.
            requestWaterList(true, pendingFilter);
            return;
        }
        if (result.isSuccess()) {

            ArrayList<WaterPackageBean> content = result.getContent();
            // A success with no content leaves the list, the page and any pending filter
            // untouched.
            if (content == null) {
                return;
            }

            // Promotes the pending filter, if any, to filterState; filter and filterState are then
            // the same object, so the page increment below advances the confirmed filter.
            FilterState filter = takeFilterState();

            ArrayList<WaterItem> items = new ArrayList<>();

            boolean hasToday = false;

            for (WaterPackageBean sales : content) {
                // Only the first page is searched for today's totals; later pages keep the summary
                // already shown.
                if (filter.getPage() == 1) {
                    String day = sales.getDay();
                    // The day string is split on '-' into year, month and day; a result with fewer
                    // than three parts is never matched as today.
                    Integer[] date = StringUtils.instance.splitToIntegers(day, '-');
                    if (date != null && date.length >= 3) {
                        int year = date[0];
                        // The month is reduced by one to match Calendar's zero-based month, so a
                        // month part of 3 compares against a currentMonth of 2.
                        int month = date[1] - 1;
                        int date2 = date[2];
                        if (year == currentYear && month == currentMonth && date2 == currentDay) {
                            // The day's count and sum are parsed from strings; text that is not a
                            // number throws here.
                            int bi = Integer.parseInt(sales.getNum());
                            double money = Double.parseDouble(sales.getSum());
                            showSummary(bi, money);

                            hasToday = true;
                        }
                    }
                }

                ArrayList<WaterBean> dayItems = sales.getDayItems();
                int pos = 0;
                for (WaterBean record : dayItems) {
                    // The first record of each day becomes the header row and carries that day's
                    // date, count and sum. Example: a day with three records gives one header item
                    // and two plain items.
                    WaterItem waterItem = new WaterItem(pos++ == 0, sales.getDay(), sales.getNum(), sales.getSum(), record);
                    items.add(waterItem);
                }
            }

            // A first page without today, including an empty one, resets the summary to zero.
            if (hasToday == false && filter.getPage() == 1) {
                showSummary(0, 0d);
            }

            if (adapter != null) {
                // content.size() counts day groups, not records, and is compared with the page
                // size of 20 sent in the request; the third argument is true only for page 1.
                adapter.setItems(items, content.size() < 20, filter.getPage() == 1);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            // The page advances only after a successful response, so a failed load-more asks for
            // the same page again.
            int nextPage = filter.getPage() + 1;
            filter.setPage(nextPage);

        } else {
            // The tag routes the error into this class's showError handling for list requests.
            showError(result.getErrorMsg(), "waters");
        }
    }

    private FilterState takeFilterState() {
        // copyFrom ignores null, so with nothing pending filterState stays as it was.
        this.filterState.copyFrom(pendingFilter);
        pendingFilter = null;

        return filterState;
    }

    /**
     * Writes today's total, formatted to two decimals, and today's count into the header views;
     * both strings pass through setTrailingTextSize with 1 and a 16dp size.
     */
    private void showSummary(int bi, double money) {
        ((TextView) findCachedView(R.id.water_money)).setText(StringUtils.instance.setTrailingTextSize(ToastExtKt.getFormattedString(R.string.water_now_money_params, this, StringUtils.instance.formatDouble(money, 2)), 1, DisplayUtils.instance.dpToPx(this, 16)));
        ((TextView) findCachedView(R.id.water_bi)).setText(StringUtils.instance.setTrailingTextSize(ToastExtKt.getFormattedString(R.string.water_now_bi_params, this, bi), 1, DisplayUtils.instance.dpToPx(this, 16)));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three int extras must be present, while the time extras may be missing and read as
        // null. The single & evaluates every hasExtra call but gives the same result as &&.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null && (data.hasExtra("pay_type_key") & data.hasExtra("order_type_key") & data.hasExtra("order_status_key"))) {
            int orderType = data.getIntExtra("order_type_key", 0);
            int payType = data.getIntExtra("pay_type_key", 0);
            int orderStatus = data.getIntExtra("order_status_key", 0);
            String startTime = data.getStringExtra("start_time_key");
            String endTime = data.getStringExtra("end_time_key");

            // hasChanged compares against the confirmed filter. Choosing the current filter again
            // sends nothing, while any other choice, even the one already pending, replaces
            // pendingFilter.
            if (filterState.hasChanged(orderType, payType, orderStatus, startTime, endTime)) {
                // The pending filter is a fresh copy, and update resets its page to 1, so
                // filterState stays unchanged until the response arrives.
                pendingFilter = filterState.copy();
                pendingFilter.update(orderType, payType, orderStatus, startTime, endTime);
                // If a request is in flight this call sends nothing; the pending filter is
                // requested when that response comes in.
                requestWaterList(true, pendingFilter);
            }
        }
    }

    @Override
    public void showError(String err, Object tag) {
        super.showError(err, tag);
        // Only list-request errors are handled here. onWaterPackages routes its failures through
        // this tag after it has already cleared loadingFilter, so those go straight to the footer
        // error.
        if ("waters".equals(tag)) {
            FilterState requested = loadingFilter;
            loadingFilter = null;
            // As in onWaterPackages, a failed request for a filter other than the pending one is
            // dropped, and the pending filter's first page is requested instead.
            if (requested != null && pendingFilter != null && requested != pendingFilter) {
                requestWaterList(true, pendingFilter);
                return;
            }
            if (adapter != null) {
                adapter.showFooterError();
            }
        }
    }

    private void requestWaterList(boolean refresh, @NotNull FilterState filter) {
        // While a request is in flight a refresh waits for its response, and a plain load is
        // skipped.
        if (loadingFilter != null) {
            return;
        }
        // A plain load uses filterState; keeping a pending filter would make that response be
        // dropped and re-requested.
        if (!refresh) {
            pendingFilter = null;
        }
        StatisticsPresenter p = getPresenter();
        // Without a presenter nothing is sent and loadingFilter stays null, so a later call can
        // try again.
        if (p != null) {
            loadingFilter = filter;
            // A filter with no bit set passes a null name, and the times carry whole-day bounds.
            p.loadWaterPackages(AppContext2.getInstance().getUser().getId(), filter.getPage(), 20, filter.getOrderTypeName(), filter.getPayTypeName(), filter.getOrderStatusName(), filter.getStartTimeQuery(), filter.getEndTimeQuery());
        }
    }

    /*
    内部类
     */


    public static final class Launcher {
        public Launcher(DefaultConstructorMarker marker) {
        }

        /**
         * A null context is ignored.
         */
        public final void start(@Nullable Context ctx) {
            if (ctx == null) {
                return;
            }
            Intent intent = new Intent(ctx, WaterActivity.class);
            ctx.startActivity(intent);
        }
    }

    /**
     * One list row: a record plus its day's date, count and sum. Only header rows display the day
     * values.
     */
    private final static class WaterItem {

        private final boolean header;
        private final String time;
        private final String bi;
        private final String money;
        private final WaterBean record;

        WaterItem(boolean header, @NotNull String time, @NotNull String bi, @NotNull String money, @NotNull WaterBean record) {
            this.header = header;
            this.time = time;
            this.bi = bi;
            this.money = money;
            this.record = record;
        }

        public final boolean isHeader() {
            return this.header;
        }

        @NotNull
        public final String getTime2() {
            return this.time;
        }

        @NotNull
        public final String getBi() {
            return this.bi;
        }

        @NotNull
        public final String getMoney() {
            return this.money;
        }

        @NotNull
        public final WaterBean getRecord() {
            return this.record;
        }

    }

    /**
     * Filter values kept as bit masks from the dialog, the two optional day strings, and the page
     * to fetch next; it starts at page 1 with no bits set.
     */
    private static final class FilterState {
        private int page;

        /**
         * Each name getter tests bits from the lowest upward and returns the first match. So a
         * mask of 6 (bits 2 and 4) gives "REFUND", and a mask of 0 gives null.
         */
        public final String getOrderTypeName() {
            if ((orderType & 1) != 0) {
                return "SALE";
            } else if ((orderType & 2) != 0) {
                return "REFUND";
            } else if ((orderType & 4) != 0) {
                return "BUY";
            } else {
                return null;
            }
        }

        public final String getPayTypeName() {
            if ((payType & 1) != 0) {
                return "WECHAT";
            } else if ((payType & 2) != 0) {
                return "ALIPAY";
            } else if ((payType & 4) != 0) {
                return "HQPAY";
            } else {
                return null;
            }
        }

        /**
         * Ten bits map to statuses, checked from 1 up to 0x200; a mask with only higher bits gives
         * null.
         */
        public final String getOrderStatusName() {
            if ((orderStatus & 1) != 0) {
                return "PENDING";
            } else if ((orderStatus & 2) != 0) {
                return "TOBECONFIRM";
            } else if ((orderStatus & 4) != 0) {
                return "SUCCESS";
            } else if ((orderStatus & 8) != 0) {
                return "CLOSE";
            } else if ((orderStatus & 0x10) != 0) {
                return "REFUNDED";
            } else if ((orderStatus & 0x20) != 0) {
                return "OUT_DATED";
            } else if ((orderStatus & 0x40) != 0) {
                return "REFUNDING";
            } else if ((orderStatus & 0x80) != 0) {
                return "REFUND_SUCCESS";
            } else if ((orderStatus & 0x100) != 0) {
                return "REFUND_FAIL";
            } else if ((orderStatus & 0x200) != 0) {
                return "REFUND_INVALID";
            } else {
                return null;
            }
        }

        private int orderType;
        private int payType;
        private int orderStatus;
        private String startTime;
        private String endTime;

        public FilterState() {
            this.page = 1;
        }

        @Nullable
        public final String getStartTimeQuery() {
            // Widens the start day to its first second; null stays null.
            return startTime != null ? startTime + " 00:00:00" : null;
        }

        @Nullable
        public final String getEndTimeQuery() {
            // Widens the end day to its last second, so the range includes the whole end day.
            return endTime != null ? endTime + " 23:59:59" : null;
        }

        /**
         * Empty times count as null, matching how update stores them, so an empty string and null
         * compare equal. The page is not compared.
         */
        public final boolean hasChanged(int orderType, int payType, int orderStatus, @Nullable String startTime, @Nullable String endTime) {
            String time1 = !TextUtils.isEmpty(startTime) ? startTime : null;
            String time2 = !TextUtils.isEmpty(endTime) ? endTime : null;
            return this.orderType != orderType | this.payType != payType | this.orderStatus != orderStatus | !TextUtils.equals(this.startTime, time1) | !TextUtils.equals(this.endTime, time2);
        }

        @NotNull
        public final FilterState copy() {
            FilterState state = new FilterState();
            state.copyFrom(this);
            return state;
        }

        public final void copyFrom(@Nullable FilterState state) {
            if (state != null) {
                this.page = state.page;
                this.orderType = state.orderType;
                this.payType = state.payType;
                this.orderStatus = state.orderStatus;
                this.startTime = state.startTime;
                this.endTime = state.endTime;
            }
        }

        /**
         * Resets the page to 1 because a new filter restarts from the first page; empty times are
         * stored as null.
         */
        public final void update(int orderType, int payType, int orderStatus, @Nullable String startTime, @Nullable String endTime) {
            resetPage();

            String time1 = !TextUtils.isEmpty(startTime) ? startTime : null;
            String time2 = !TextUtils.isEmpty(endTime) ? endTime : null;

            this.orderType = orderType;
            this.payType = payType;
            this.orderStatus = orderStatus;
            this.startTime = time1;
            this.endTime = time2;
        }

        public final void resetPage() {
            this.page = 1;
        }

        public final int getOrderType2() {
            return this.orderType;
        }

        public final int getPayType2() {
            return this.payType;
        }

        public final int getOrderStatus() {
            return this.orderStatus;
        }

        @Nullable
        public final String getStartTime() {
            return this.startTime;
        }

        @Nullable
        public final String getEndTime() {
            return this.endTime;
        }

        public final int getPage() {
            return this.page;
        }

        public final void setPage(int i) {
            this.page = i;
        }

    }

    /**
     * Shows WaterItems with two row types; header rows (type 1) inflate the ViewStub that holds
     * the day totals.
     */
    private static final class WaterAdapter extends BaseListAdapter<WaterItem> {

        @Override
        public int getItemViewType(int i) {
            return ((WaterItem) this.getItems().get(i)).isHeader() ? 1 : 0;
        }

        @Override
        public int getViewTypeCount() {
            // Two types let the ListView recycle header and plain rows separately, so a recycled
            // view has the inflated stub exactly when its type needs it.
            return 2;
        }

        @NotNull
        @Override
        protected View createItemView(int pos, @NotNull ViewGroup parent, @NotNull LayoutInflater inflater) {
            View view = inflater.inflate(R.layout.item_water, parent, false);
            if (this.getItemViewType(pos) == 1) {
                ViewStub stub = (ViewStub) view.findViewById(R.id.item_water_vs);
                stub.inflate();
            }
            return view;
        }

        @Override
        public void convert(@NotNull WaterItem t, @NotNull ViewHolder<WaterItem> vh, int pos) {
            int type = this.getItemViewType(pos);

            int iconRes = BillStatus.Companion.getPayChannelIcon(t.getRecord().getPayType());
            vh.getImageView(R.id.item_water_icon).setImageResource(iconRes);
            TextView statusView;
            // Refund orders, matched case-insensitively, show their refund status; all others show
            // the order status.
            if (StringsKt.equals("REFUND", t.getRecord().getOrderType(), true)) {
                statusView = vh.getTextView(R.id.item_water_status);
                statusView.setText(t.getRecord().getRefundStatus());
            } else {
                statusView = vh.getTextView(R.id.item_water_status);
                statusView.setText(t.getRecord().getStatus());
            }

            TextView textView = vh.getTextView(R.id.item_water_time);
            textView.setText(t.getRecord().getTime());
            textView = vh.getTextView(R.id.item_water_money);
            textView.setText(ToastExtKt.getFormattedString(R.string.water_now_money_params, this.context2, t.getRecord().getAmt()));

            // Day totals are filled only for header rows, whose stub was inflated in
            // createItemView.
            if (type == 1) {
                textView = vh.getTextView(R.id.item_water_all_time);
                textView.setText(t.getTime2());
                textView = vh.getTextView(R.id.item_water_all_bi);
                textView.setText(ToastExtKt.getFormattedString(R.string.water_now_all_bi_params, this.context2, t.getBi()));
                textView = vh.getTextView(R.id.item_water_all_money);
                textView.setText(ToastExtKt.getFormattedString(R.string.water_now_money_params, this.context2, t.getMoney()));
            }
        }


        public WaterAdapter(@NotNull Context context, @NotNull ListView lv) {
            super(context, 0, lv);
        }
    }


    /**
     * Backs findCachedView and is created on first use.
     */
    private HashMap viewCache;

}

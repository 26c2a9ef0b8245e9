/*
 * Shows the signed-in user's reports as a paged list with pull-to-refresh and load-more, and opens
 * a detail screen for the tapped report. onLazyLoad fetches the first page. After that, a
 * pull-to-refresh resets to page 0 and the adapter's load-more listener asks for the next page.
 * Both go through loadReports to the presenter. The presenter answers in onReportList, which
 * appends rows and advances pageIndex. It also calls onComplete, which stops the refresh spinner,
 * or showError, which marks the list footer. Views are looked up through findCachedView, whose map
 * is emptied when the view is destroyed.
 */
package com.lansanix.hqpayrn.merchant.ui.finance;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lansanix.hqpayrn.base.ext.ToastExtKt;
import com.lansanix.hqpayrn.base.util.DisplayUtils;
import com.lansanix.hqpayrn.base.util.StringUtils;
import com.lansanix.hqpayrn.common.AppContext2;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.callback.RequestCallback;
import com.lansanix.hqpayrn.common.ui.adapter.BaseListAdapter;
import com.lansanix.hqpayrn.common.ui.fragment.BaseMvpFragment;
import com.lansanix.hqpayrn.common.util.StatusBarViews;
import com.lansanix.hqpayrn.merchant.R;
import com.lansanix.hqpayrn.merchant.callback.ReportListCallback;
import com.lansanix.hqpayrn.merchant.callback.ReportsCallback;
import com.lansanix.hqpayrn.merchant.bean.ReportBean;
import com.lansanix.hqpayrn.merchant.payment.BusinessReportPresenter;
import com.lansanix.hqpayrn.merchant.ui.MerchantReportDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;

public final class MerchantReportFragment extends BaseMvpFragment<ReportListCallback, BusinessReportPresenter> implements ReportListCallback {
    /**
     * Maps a view id to the View found under the fragment's root. It stays null until the first
     * findCachedView call and is emptied by clearCache.
     */
    private HashMap viewCache;
    private MerchantReportFragment.ReportAdapter reportAdapter;
    /**
     * Zero-based index of the next page to request. A refresh resets it, and it goes up by one
     * after each successful response.
     */
    private int pageIndex = 0;

    /**
     * Requests the page at pageIndex for the current user's id, with 10 reports per page. A
     * refresh first resets to page 0. Nothing is sent while the presenter is null.
     */
    private final void loadReports(boolean refresh) {
        if (refresh) {
            this.pageIndex = 0;
        }

        BusinessReportPresenter presenter = this.getPresenter();
        if (presenter != null) {
            // pages of 10 reports
            ReportsCallback.DefaultImpls.getReports$default(presenter, AppContext2.getInstance().getUser().getId(), this.pageIndex, 10, false, null, 16, null);
        }
    }

    @Override
    public void clearCache() {
        // The map is created lazily, so it may still be null when the view is destroyed before any
        // lookup.
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        LinearLayout reportParent = (LinearLayout)this.findCachedView(com.lansanix.hqpayrn.merchant.R.id.report_parent);
        Context context = this.getContext();
        int width = -1;
        int statusBarHeight = DisplayUtils.instance.getStatusBarHeight(this.getContext());
        // Inserting at index 0 puts a spacer the height of the status bar above all other content,
        // with width -1 meaning MATCH_PARENT.
        reportParent.addView(StatusBarViews.instance.create(context, width, statusBarHeight, -1), 0);
        View topBack = this.findView(R.id.top_back);
        topBack.setVisibility(View.GONE);
        TextView topTitle = (TextView)this.findView(R.id.top_title);
        topTitle.setText(R.string.report_title1);
        ((SwipeRefreshLayout)this.findCachedView(com.lansanix.hqpayrn.merchant.R.id.mfr_srf)).setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                // Pull-to-refresh discards the paging position and reloads from page 0.
                MerchantReportFragment.access$loadReports(MerchantReportFragment.this, true);
            }
        });
        Context adapterContext = this.getContext();
        int layoutRes = R.layout.item_merchant_report;
        ListView listView = (ListView)this.findCachedView(com.lansanix.hqpayrn.merchant.R.id.mfr_lv);
        this.reportAdapter = new MerchantReportFragment.ReportAdapter(adapterContext, layoutRes, listView);
        MerchantReportFragment.ReportAdapter adapter = this.reportAdapter;
        if (adapter != null) {
            adapter.setLoadMoreListener(new BaseListAdapter.OnLoadMoreListener() {
                @Override
                public final void onLoadMore() {
                    // Load-more keeps pageIndex, so it fetches the page after the last successful
                    // one.
                    MerchantReportFragment.access$loadReports(MerchantReportFragment.this, false);
                }
            });
        }

        ListView adapterView = (ListView)this.findCachedView(com.lansanix.hqpayrn.merchant.R.id.mfr_lv);
        adapterView.setAdapter(this.reportAdapter);
        ((ListView)this.findCachedView(com.lansanix.hqpayrn.merchant.R.id.mfr_lv)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MerchantReportDetailActivity.ReportDetailLauncher launcher = MerchantReportDetailActivity.launcher;
                Context clickContext = MerchantReportFragment.this.getContext();
                MerchantReportFragment.ReportAdapter reports = MerchantReportFragment.access$getReportAdapter$p(MerchantReportFragment.this);
                if (reports == null) {
                    throw new NullPointerException();
                } else {
                    // Opens the detail screen with the date of the report at the tapped position,
                    // read from the adapter's items. A missing adapter throws here.
                    launcher.start(clickContext, ((ReportBean)reports.getItems().get(position)).getDate());
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_report;
    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        // The first load happens lazily rather than in initViews, and it always starts from page
        // 0.
        this.loadReports(true);
    }

    @Override
    public boolean shouldHandleResult(Object result) {
        return false;
    }

    /**
     * Returns the view with this id under the fragment's root and remembers it for later calls. It
     * returns null without caching when the fragment has no view, either before creation or after
     * destruction.
     */
    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        HashMap cache = this.viewCache;
        View view;
        if ((view = (View)this.viewCache.get(viewId)) == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(viewId);
            // A null lookup result is stored too, but get then yields null again, so the next call
            // searches the hierarchy afresh.
            cache.put(viewId, view);
        }

        return view;
    }

    @Override
    public void onReportList(BaseBean<ArrayList<ReportBean>> result) {
        if (result.isSuccess()) {
            ArrayList<ReportBean> reports = result.getContent();
            if (reports != null) {
                MerchantReportFragment.ReportAdapter adapter = this.reportAdapter;
                if (adapter != null) {
                    // The page size passed here matches the 10 requested in loadReports. The last
                    // argument is true only for page 0. For example, a refresh sets pageIndex to 0
                    // and sends true, and the page that follows sends false.
                    adapter.appendData(reports, 10, this.pageIndex == 0);
                }
            }

            // pageIndex advances on every success, even when the content is null. The next
            // load-more therefore asks for the following page.
            ++this.pageIndex;
            BaseListAdapter listAdapter = this.reportAdapter;
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        } else {
            // On failure pageIndex stays as it was, so a later load-more retries the same page.
            RequestCallback.RequestCallbackKt.showErrorWithDefaults(this, result.getErrorMsg(), null, 2, null);
        }

    }

    @Override
    public BusinessReportPresenter createPresenter() {
        return new BusinessReportPresenter();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached views belong to the destroyed hierarchy. Clearing them makes the next view
        // creation look them up again.
        this.clearCache();
    }

    @Override
    public void onComplete(Object result) {
        super.onComplete(result);
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout)this.findCachedView(com.lansanix.hqpayrn.merchant.R.id.mfr_srf);
        // The spinner is turned off here, whether the request succeeded or failed.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void showError(String msg, Object result) {
        super.showError(msg, result);
        MerchantReportFragment.ReportAdapter adapter = this.reportAdapter;
        if (adapter != null) {
            // A failed request shows an error in the list footer instead of dropping the rows
            // already loaded.
            adapter.showFooterError();
        }

    }

    /**
     * Static helpers that let the anonymous listeners above call the private loadReports and read
     * the private adapter.
     */
    public static final void access$loadReports(MerchantReportFragment $this, boolean refresh) {
        $this.loadReports(refresh);
    }

    public static final MerchantReportFragment.ReportAdapter access$getReportAdapter$p(MerchantReportFragment $this) {
        return $this.reportAdapter;
    }

    /**
     * Binds each ReportBean to one row: date, amount, transaction count and average amount.
     */
    private static final class ReportAdapter extends BaseListAdapter<ReportBean> {
        @Override
        public void convert(ReportBean t, BaseListAdapter.ViewHolder<ReportBean> vh, int position) {
            TextView dateView = vh.getTextView(com.lansanix.hqpayrn.merchant.R.id.imr_t1);
            // The report date is shown as year-month-day.
            dateView.setText(StringUtils.instance.formatTimestamp(t.getDate(), "yyyy-MM-dd"));
            TextView amountView = vh.getTextView(com.lansanix.hqpayrn.merchant.R.id.imr_t2);
            amountView.setText(StringUtils.Companion.formatDouble$default(StringUtils.instance, t.getAmount(), 0, 2, null));
            TextView countView = vh.getTextView(com.lansanix.hqpayrn.merchant.R.id.imr_t3);
            int countRes = R.string.bill_bi;
            Context countContext = this.context2;
            // The count is inserted into the bill_bi format string, and the formatted average
            // amount into money_symbol_params.
            countView.setText(ToastExtKt.getFormattedString(countRes, countContext, Integer.valueOf(t.getCount())));
            TextView avgView = vh.getTextView(com.lansanix.hqpayrn.merchant.R.id.imr_t4);
            int avgRes = R.string.money_symbol_params;
            Context avgContext = this.context2;
            avgView.setText(ToastExtKt.getFormattedString(avgRes, avgContext,
                    StringUtils.Companion.formatDouble$default(StringUtils.instance, t.getAvgAmount(), 0, 2, null)));
        }

        public ReportAdapter(Context context, int layoutRes, ListView lv) {
            super(context, layoutRes, lv);
        }
    }
}

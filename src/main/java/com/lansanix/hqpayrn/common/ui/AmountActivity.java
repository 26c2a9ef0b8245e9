/*
 * Shows a paged list of balance entries for the current user, merchant or personal as chosen by
 * the launch extra. Loads start from onViewReady, pull-to-refresh and the adapter's load-more
 * callback, and all of them go through loadData, which asks the presenter for pages of 10 rows
 * indexed by pageIndex. Results come back in onAmountLoaded, which switches between the list and
 * empty layouts, hands the page to the adapter and advances pageIndex. onComplete stops the
 * refresh spinner, showError marks the adapter footer, and tapping a row opens its detail screen.
 */
package com.lansanix.hqpayrn.common.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lansanix.hqpayrn.base.ext.ToastExtKt;
import com.lansanix.hqpayrn.base.util.StringUtils;
import com.lansanix.hqpayrn.common.AppContext2;
import com.lansanix.hqpayrn.common.R;
import com.lansanix.hqpayrn.common.account.AmountPresenter;
import com.lansanix.hqpayrn.common.bean.AmountBean;
import com.lansanix.hqpayrn.common.bean.AmountPackageBean;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.callback.RequestCallback;
import com.lansanix.hqpayrn.common.contract.AmountView;
import com.lansanix.hqpayrn.common.ui.adapter.BaseListAdapter;
import com.lansanix.hqpayrn.common.util.BillStatus;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * View side of the balance list. The presenter reports pages through onAmountLoaded and ends each
 * request with onComplete or showError.
 */
public final class AmountActivity extends MvpActivity<AmountView, AmountPresenter> implements AmountView {
    public static final AmountActivity.AmountLauncher launcher = new AmountActivity.AmountLauncher();
    /**
     * Zero-based index of the next page to request. It is reset to 0 on refresh and advanced after
     * each successful response.
     */
    private int pageIndex;
    private AmountActivity.AmountAdapter adapter;
    private HashMap viewCache;

    /**
     * Static accessors let the anonymous listeners reach the private adapter and loadData.
     */
    public static final AmountActivity.AmountAdapter adapterOf(AmountActivity activity) {
        return activity.adapter;
    }

    public static final void requestData(AmountActivity activity, boolean refresh) {
        activity.loadData(refresh);
    }

    /**
     * Resetting pageIndex on refresh makes the request fetch page 0 again. Otherwise the next
     * unread page is requested.
     */
    private final void loadData(boolean refresh) {
        if(refresh) {
            this.pageIndex = 0;
        }

        // The same extra picks both the request name and the merchant flag, so the two always
        // agree.
        boolean needMerchant = this.getIntent().getBooleanExtra("is_merchant_key", false);
        AmountPresenter presenter = this.getPresenter();
        if(presenter != null) {
            // Page size 10 here must match the 10 passed to appendData in onAmountLoaded.
            presenter.loadBalanceDetails(AppContext2.getInstance().getUser().getRequestName(needMerchant), this.pageIndex, 10, needMerchant);
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setBackClickListener(new Function1<View, Unit>() {
            @Override
            public Unit invoke(View it) {
                AmountActivity.this.finish();
                return Unit.INSTANCE;
            }
        });
        ((SwipeRefreshLayout) this.findViewCached(R.id.amount_srf)).setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                AmountActivity.requestData(AmountActivity.this, true);
            }
        });
        int itemLayout = R.layout.item_amounts;
        ListView listView = (ListView) this.findViewCached(R.id.amount_lv);
        AmountAdapter amountAdapter = new AmountAdapter(this, itemLayout, listView);
        this.adapter = amountAdapter;
        if(amountAdapter != null) {
            amountAdapter.setLoadMoreListener(new BaseListAdapter.OnLoadMoreListener() {
                @Override
                public final void onLoadMore() {
                    // Load-more continues from the current pageIndex without resetting it.
                    AmountActivity.requestData(AmountActivity.this, false);
                }
            });
        }

        ListView amountList = (ListView) this.findViewCached(R.id.amount_lv);
        amountList.setAdapter(this.adapter);
        ((ListView) this.findViewCached(R.id.amount_lv)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AmountDetailActivity.AmountDetailCompanion detailLauncher = AmountDetailActivity.companion;
                AmountActivity activity = AmountActivity.this;
                BaseListAdapter listAdapter = AmountActivity.adapterOf(activity);
                // The row position indexes straight into the adapter's item list, and that item is
                // passed to the detail screen.
                Object item = listAdapter.getItems().get(position);
                detailLauncher.start(activity, (AmountBean) item);
            }
        });
    }

    @Override
    public Integer getLayoutId() {
        return R.layout.activity_amount;
    }

    @Override
    public void onAmountLoaded(BaseBean<AmountPackageBean> result, boolean refresh) {
        if(result.isSuccess()) {
            AmountPackageBean content = result.getContent();
            if(content != null) {
                int totalNumberOfResults = content.getTotalNumberOfResults();
                boolean firstPage = false;
                // A total of 0 or less hides the list and shows the empty layout instead.
                if(totalNumberOfResults > 0) {
                    RelativeLayout listLayout = (RelativeLayout) this.findViewCached(R.id.amount_wck);
                    listLayout.setVisibility(View.VISIBLE);
                    RelativeLayout emptyLayout = (RelativeLayout) this.findViewCached(R.id.zwxgsj_wck);
                    emptyLayout.setVisibility(View.GONE);
                }
                else {
                    RelativeLayout listLayout = (RelativeLayout) this.findViewCached(R.id.amount_wck);
                    listLayout.setVisibility(View.GONE);
                    RelativeLayout emptyLayout = (RelativeLayout) this.findViewCached(R.id.zwxgsj_wck);
                    emptyLayout.setVisibility(View.VISIBLE);
                }

                AmountAdapter amountAdapter = this.adapter;
                if(amountAdapter != null) {
                    // The third argument is true only when pageIndex is still 0, meaning the
                    // initial load or a refresh. Later pages pass false.
                    amountAdapter.appendData(content.getPage(), 10, this.pageIndex == 0 ? true : firstPage);
                }
            }

            // This advances even when content is null. Example: a refresh loads page 0, pageIndex
            // becomes 1, and the next load-more asks for page 1.
            ++this.pageIndex;
            AmountAdapter amountAdapter = this.adapter;
            if(amountAdapter != null) {
                amountAdapter.notifyDataSetChanged();
            }
        } else {
            // Mask 2 turns this into showError(errorMsg, null), which also marks the adapter
            // footer.
            RequestCallback.RequestCallbackKt.showErrorWithDefaults(this, result.getErrorMsg(), null, 2, null);
        }
    }

    @Override
    public boolean shouldHandle(Object data) {
        return false;
    }

    @Override
    public void onViewReady() {
        super.onViewReady();
        this.loadData(true);
    }

    public View findViewCached(int id) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if(view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    public AmountPresenter createPresenter() {
        return new AmountPresenter();
    }

    /**
     * Stops the pull-to-refresh spinner once a request finishes, whether it was a refresh or a
     * load-more.
     */
    @Override
    public void onComplete(Object desc) {
        super.onComplete(desc);
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) this.findViewCached(R.id.amount_srf);
        refreshLayout.setRefreshing(false);
    }

    /**
     * Besides the base error handling, the adapter footer shows an error state.
     */
    @Override
    public void showError(String msg, Object data) {
        super.showError(msg, data);
        AmountAdapter amountAdapter = this.adapter;
        if(amountAdapter != null) {
            amountAdapter.showFooterError();
        }
    }

    /**
     * Binds one balance entry to a row: status text, formatted creation time, balance inside the
     * amount_money string, and the entry amount.
     */
    private static final class AmountAdapter extends BaseListAdapter<AmountBean> {
        public AmountAdapter(Context context, int layoutRes, ListView lv) {
            super(context, layoutRes, lv);
        }

        @Override
        public void convert(AmountBean t, BaseListAdapter.ViewHolder<AmountBean> vh, int position) {
            TextView statusView = vh.getTextView(R.id.ia_t1);
            BillStatus.BillStatusHelper billStatus = BillStatus.Companion;
            Context statusContext = this.context2;
            statusView.setText(billStatus.getAmountTypeText(statusContext, t.getTallyStatus()));
            TextView dateView = vh.getTextView(R.id.ia_t2);
            // The timestamp formatter is called with its second argument left at its default (mask
            // 2).
            dateView.setText(StringUtils.Companion.formatTimestamp$default(StringUtils.instance, t.getCreationDate(), null, 2, null));
            TextView balanceView = vh.getTextView(R.id.ia_t3);
            int amountMoney = R.string.amount_money;
            Context balanceContext = this.context2;
            balanceView.setText(ToastExtKt.getFormattedString(amountMoney, balanceContext,
                    StringUtils.Companion.formatDouble$default(StringUtils.instance, t.getBalance(), 0, 2, null)));
            TextView amountView = vh.getTextView(R.id.ia_t4);
            // formatDouble is called with its second argument left at its default (mask 2), as for
            // the balance above.
            amountView.setText(StringUtils.Companion.formatDouble$default(StringUtils.instance, t.getAmount(), 0, 2, null));
        }
    }

    public static final class AmountLauncher {
        private AmountLauncher() {
        }

        /**
         * Stores the merchant flag under the key that loadData reads. A null context is ignored.
         */
        public final void start(Context context, boolean merchant) {
            if(context != null) {
                context.startActivity(new Intent(context, AmountActivity.class).putExtra("is_merchant_key", merchant));
            }
        }
    }

}

/*
 * Offline card recharge page that shows the account balance, the receiving bank card details and a
 * list of card recharges with their total. It is an MVP view over CardPresenter. onLazyLoad asks
 * for the card details and for OFFLINEBYCARD recharges, and the results return through
 * onRechargeDetail and onRechargePage. The list is drawn by a RecordAdapter that inflates rows
 * into a LinearLayout. records keeps the last page, so a re-created view shows it again. The
 * balance follows AppContext2 user-info changes while the view exists.
 */
package com.lansanix.hqpayrn.merchant.ui.finance;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lansanix.hqpayrn.base.ext.ToastExtKt;
import com.lansanix.hqpayrn.base.util.DateUtils;
import com.lansanix.hqpayrn.base.util.StringUtils;
import com.lansanix.hqpayrn.common.AppContext2;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.bean.UserInfoBean;
import com.lansanix.hqpayrn.common.ui.adapter.ViewListAdapter;
import com.lansanix.hqpayrn.common.ui.fragment.BaseMvpFragment;
import com.lansanix.hqpayrn.merchant.R;
import com.lansanix.hqpayrn.merchant.bean.RechargeBean;
import com.lansanix.hqpayrn.merchant.bean.RechargePageBean;
import com.lansanix.hqpayrn.merchant.callback.RechargeDetailCallback;
import com.lansanix.hqpayrn.merchant.payment.CardPresenter;
import com.lansanix.hqpayrn.merchant.ui.MerchantRechargeDetailActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

public final class RechargeOfflineFragment extends BaseMvpFragment<RechargeDetailCallback, CardPresenter> implements RechargeDetailCallback, AppContext2.UserInfoListener {
    /**
     * Created in initViews for the current root view. Every use null-checks it, so results that
     * arrive before initViews update only records.
     */
    private RecordAdapter adapter;
    /**
     * View id to View for the current root, emptied in onDestroyView.
     */
    private HashMap viewCache;
    /**
     * Survives view destruction, since only the view cache is cleared. This lets initViews
     * redisplay the last loaded page.
     */
    private final ArrayList<RechargeBean> records;

    public RechargeOfflineFragment() {
        super();
        this.records = new ArrayList<RechargeBean>();
    }

    private void showUserInfo(final UserInfoBean userInfoBean) {
        final TextView textView = (TextView) this.findViewCached(R.id.frod_t5);
        Intrinsics.checkExpressionValueIsNotNull(textView, "frod_t5");
        // Only the balance is refreshed here; the recharge total in frod_t4 comes from
        // onRechargePage.
        textView.setText((CharSequence)ToastExtKt.getFormattedString(R.string.money_china_params, this.requireContext(), StringUtils.Companion.formatDouble$default(StringUtils.instance, userInfoBean.getMoney(), 0, 2, null)));
    }

    @Override
    public void clearCache() {
        final HashMap viewCache = this.viewCache;
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public CardPresenter createPresenter() {
        // The base fragment calls this to get the presenter that getPresenter later returns.
        return new CardPresenter();
    }

    @Override
    public void initViews(final Bundle bundle) {
        // The bundle must be non-null or this throws, even though nothing below reads it.
        Intrinsics.checkParameterIsNotNull(bundle, "savedInstanceState");
        final TextView textView = (TextView) this.findViewCached(R.id.frod_t4);
        Intrinsics.checkExpressionValueIsNotNull(textView, "frod_t4");
        // The recharge total shows 0.00 until onRechargePage computes the sum.
        textView.setText((CharSequence)ToastExtKt.getFormattedString(R.string.money_china_params, this.requireContext(), "0.00"));
        final Context context = this.requireContext();
        final int item_records = R.layout.item_records;
        final LinearLayout linearLayout = (LinearLayout)this.findViewCached(R.id.recorders_ll);
        Intrinsics.checkExpressionValueIsNotNull(linearLayout, "recorders_ll");
        // Rows are inflated from item_records into the recorders_ll container rather than a
        // scrolling list.
        this.adapter = new RecordAdapter(context, item_records, (ViewGroup)linearLayout);
        final RecordAdapter recordAdapter = this.adapter;
        if (recordAdapter != null) {
            // Items are set before refresh, so the first draw uses whatever records already holds.
            // That is empty on first creation and the last page after a view rebuild.
            recordAdapter.setItems(this.records);
        }
        final RecordAdapter recordAdapter2 = this.adapter;
        if (recordAdapter2 != null) {
            recordAdapter2.refresh();
        }
        // Balanced by removeListener in onDestroyView.
        AppContext2.getInstance().addListener(this);
        // Draws the current balance once; later changes come through onUserInfoChanged.
        this.showUserInfo(AppContext2.getInstance().getUserInfo());
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_recharge_offline;
    }

    @Override
    public void onLazyLoad() {
        super.onLazyLoad();
        final CardPresenter presenter = (CardPresenter)this.getPresenter();
        if (presenter != null) {
            // Card details are requested by the logged-in user's id and answered through
            // onRechargeDetail.
            presenter.loadCard(AppContext2.getInstance().getUser().getId());
        }
        final CardPresenter presenter2 = (CardPresenter)this.getPresenter();
        if (presenter2 != null) {
            // Requests recharges for the user with arguments 0 and 100, the OFFLINEBYCARD type, a
            // date string from DateUtils.formatDate with its defaults, and null. The answer
            // arrives in onRechargePage.
            presenter2.loadRecharges(AppContext2.getInstance().getUser().getId(), 0, 100, "OFFLINEBYCARD", DateUtils.formatDate$default(0L, '\0', 3, null), null);
        }
    }

    // Finds a view in the fragment's root view and keeps it cached by id.
    public View findViewCached(final int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(viewId);
        if (view == null) {
            final View rootView = this.getView();
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppContext2.getInstance().removeListener((AppContext2.UserInfoListener)this);
        this.clearCache();
    }

    @Override
    public void onRechargeDetail(final BaseBean<JsonObject> baseBean) {
        Intrinsics.checkParameterIsNotNull(baseBean, "result");
        // A failure shows its error message as a toast. A success with null content changes
        // nothing.
        if (baseBean.isSuccess()) {
            final JsonObject jsonObject = baseBean.getContent();
            if (jsonObject != null) {
                final TextView textView = (TextView) this.findViewCached(R.id.frod_t1);
                Intrinsics.checkExpressionValueIsNotNull(textView, "frod_t1");
                final JsonElement bankName = jsonObject.get("bankName");
                // A missing key yields null text, which TextView shows as empty. getAsString
                // throws if the element is not a primitive or single-element array.
                textView.setText((CharSequence)(bankName != null ? bankName.getAsString() : null));
                final TextView textView2 = (TextView) this.findViewCached(R.id.frod_t2);
                Intrinsics.checkExpressionValueIsNotNull(textView2, "frod_t2");
                final JsonElement receiverCard = jsonObject.get("chargeReceiverCard");
                textView2.setText((CharSequence)(receiverCard != null ? receiverCard.getAsString() : null));
                final TextView textView3 = (TextView) this.findViewCached(R.id.frod_t3);
                Intrinsics.checkExpressionValueIsNotNull(textView3, "frod_t3");
                final JsonElement receiver = jsonObject.get("chargeReceiver");
                textView3.setText((CharSequence)(receiver != null ? receiver.getAsString() : null));
            }
        }
        else {
            ToastExtKt.toast$default(this.requireContext(), baseBean.getErrorMsg(), 0, 2, null);
        }
    }

    @Override
    public void onRechargePage(final BaseBean<RechargePageBean> baseBean) {
        Intrinsics.checkParameterIsNotNull(baseBean, "result");
        if (baseBean.isSuccess()) {
            final RechargePageBean rechargePageBean = baseBean.getContent();
            if (rechargePageBean != null) {
                // Sums payedPrice over the page. A null page gives a total of 0.0.
                final Iterable page = rechargePageBean.getPage();
                double n = 0.0;
                if (page != null) {
                    final Iterator iterator = page.iterator();
                    while (iterator.hasNext()) {
                        // For example, records paid at 100.0 and 50.5 give n = 150.5, which is
                        // formatted and shown in frod_t4.
                        n += ((RechargeBean)iterator.next()).getPayedPrice();
                    }
                }
                final TextView textView = (TextView) this.findViewCached(R.id.frod_t4);
                Intrinsics.checkExpressionValueIsNotNull(textView, "frod_t4");
                textView.setText((CharSequence)ToastExtKt.getFormattedString(R.string.money_china_params, this.requireContext(), StringUtils.Companion.formatDouble$default(StringUtils.instance, n, 0, 2, null)));
                final RecordAdapter adapter = this.adapter;
                if (adapter != null) {
                    // The adapter gets the page list directly, while records receives a copy of
                    // its elements below.
                    adapter.setItems(rechargePageBean.getPage());
                }
                final RecordAdapter adapter2 = this.adapter;
                if (adapter2 != null) {
                    adapter2.refresh();
                }
                // Clearing before addAll keeps only the latest page, so a null page leaves records
                // empty. Failed results never reach this point, and the previous list stays as it
                // was.
                this.records.clear();
                if (rechargePageBean.getPage() != null) {
                    this.records.addAll((Collection)rechargePageBean.getPage());
                }
            }
        }
    }

    @Override
    public void onUserInfoChanged(final UserInfoBean userInfoBean) {
        Intrinsics.checkParameterIsNotNull(userInfoBean, "info");
        this.showUserInfo(userInfoBean);
    }

    @Override
    public boolean shouldHandleResult(final Object o) {
        // Returns false for any input.
        return false;
    }

    /**
     * Binds each recharge into a row inside a plain ViewGroup and opens that recharge's detail
     * screen when a row is tapped.
     */
    private static final class RecordAdapter extends ViewListAdapter<RechargeBean> {
        public RecordAdapter(final Context context, final int n, final ViewGroup viewGroup) {
            super(context, viewGroup, n);
            Intrinsics.checkParameterIsNotNull(context, "context");
            // Context and container must be non-null. Both go to ViewListAdapter with the row
            // layout n.
            Intrinsics.checkParameterIsNotNull(viewGroup, "vg");
        }

        /**
         * Shows the same three fields as RechargeRecordAdapter: paying bank, paid amount with the
         * default formatDouble argument, and creation time with the default timestamp argument.
         */
        @Override
        protected void bindViewHolder(final int n, final RechargeBean rechargeBean, final ViewHolder<RechargeBean> viewHolder) {
            Intrinsics.checkParameterIsNotNull(rechargeBean, "t");
            Intrinsics.checkParameterIsNotNull(viewHolder, "holder");
            final TextView textView = viewHolder.getTextView(R.id.ir_t1);
            Intrinsics.checkExpressionValueIsNotNull(textView, "holder.getTextView(R.id.ir_t1)");
            textView.setText(rechargeBean.getPayBank());
            final TextView textView2 = viewHolder.getTextView(R.id.ir_t2);
            Intrinsics.checkExpressionValueIsNotNull(textView2, "holder.getTextView(R.id.ir_t2)");
            textView2.setText((CharSequence)StringUtils.Companion.formatDouble$default(StringUtils.instance, rechargeBean.getPayedPrice(), 0, 2, null));
            final TextView textView3 = viewHolder.getTextView(R.id.ir_t3);
            Intrinsics.checkExpressionValueIsNotNull(textView3, "holder.getTextView(R.id.ir_t3)");
            textView3.setText((CharSequence)StringUtils.Companion.formatTimestamp$default(StringUtils.instance, rechargeBean.getCreationDate(), null, 2, null));
        }

        @Override
        protected void onViewHolderCreated(final int n, final ViewHolder<RechargeBean> viewHolder) {
            Intrinsics.checkParameterIsNotNull(viewHolder, "holder");
            // The base setup runs before the click listener is attached, so the holder is fully
            // set up first.
            super.onViewHolderCreated(n, viewHolder);
            // The listener reads the holder's data at click time. A holder rebound to another
            // recharge therefore opens the recharge it currently shows.
            viewHolder.getItemView().setOnClickListener((View.OnClickListener)new View.OnClickListener() {
                public final void onClick(final View view) {
                    final MerchantRechargeDetailActivity.Companion companion = MerchantRechargeDetailActivity.Companion;
                    final Context context = RecordAdapter.this.context;
                    Intrinsics.checkExpressionValueIsNotNull(context, "context");
                    final Object data = viewHolder.getData();
                    // The holder's data must be non-null when tapped, or this throws before the
                    // detail screen starts.
                    Intrinsics.checkExpressionValueIsNotNull(data, "holder.tag");
                    companion.start(context, (RechargeBean)data);
                }
            });
        }
    }
}

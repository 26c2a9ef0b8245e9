/*
 * Shows a detail screen of title and message rows, with one button that starts a pay operation.
 * Subclasses call setParams and addData or addItem once initData has created the adapter; rows
 * added before that are dropped. The DetailAdapter renders rows into the bd_l1 layout. The button
 * reads the stored amount, type and enabled flag and asks PayOperatePresenter for an invoice or a
 * register operation. The presenter reports through the callback field: on success with content it
 * launches PersonChCounterActivity for a result with request code LIMIT, and on failure it toasts
 * the error.
 */
package com.lansanix.hqpayrn.common.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lansanix.hqpayrn.base.ext.ToastExtKt;
import com.lansanix.hqpayrn.common.R;
import com.lansanix.hqpayrn.common.AppContext2;
import com.lansanix.hqpayrn.common.account.PayOperatePresenter;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.contract.PayOperateView;
import com.lansanix.hqpayrn.common.ui.adapter.ViewListAdapter;
import com.lansanix.hqpayrn.common.ui.view.DividerLinearLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.HashMap;

public class BaseDetailActivity extends TitleBarActivity {

    /**
     * Attached to callback in initData, then cancelled and detached in onDestroy.
     */
    private final PayOperatePresenter requestManager = new PayOperatePresenter();
    private DetailAdapter adapter;
    private int type;
    /**
     * Boxed, so null means setParams has not run yet; the button click does nothing while it is
     * null.
     */
    private Double amount;
    private boolean enabled;
    /**
     * Keeps its previous value when setParams gets null or empty text; while null, the app name is
     * sent in its place.
     */
    private String remark;

    protected final boolean isEnabled() {
        return enabled;
    }

    /**
     * Visibility follows the enabled argument, not the enabled field, and the text is set even
     * when the button is hidden.
     */
    protected final void setButton(boolean enabled, String text) {
        Button bd_b1 = (Button) findViewCached(R.id.bd_b1);
        bd_b1.setVisibility(enabled ? View.VISIBLE : View.GONE);
        Button bd_b1_text = (Button) findViewCached(R.id.bd_b1);
        bd_b1_text.setText(text);
    }


    protected final void addData(String title, String message) {
        addData(title, message, false);
    }

    /**
     * Rows with a null or empty message are skipped, so addData("Fee", "") adds nothing. With
     * refresh true the adapter still redraws, which shows rows queued earlier without a refresh.
     */
    protected final void addData(String title, String message, boolean refresh) {
        if (!TextUtils.isEmpty(message)) {
            assert message != null;
            DetailItem data = new DetailItem(title, message);
            addItem(data, refresh);
        } else if (refresh) {
            if (adapter != null) {
                adapter.refresh();
            }
        }
    }

    /**
     * Adding and refreshing are separate so callers can add several rows with refresh false and
     * redraw once at the end.
     */
    protected final void addItem(DetailItem data, boolean refresh) {
        if (adapter != null) {
            adapter.add(data);
        }
        if (refresh) {
            if (adapter != null) {
                adapter.refresh();
            }
        }
    }

    protected final void onReady() {

    }

    protected final void onTypeChanged(int type) {

    }

    protected final void setParams(double amount, int type, String remark, boolean enabled) {
        this.amount = amount;
        this.type = type;
        if (remark != null && !TextUtils.isEmpty(remark)) {
            this.remark = remark;
        }
        this.enabled = enabled;
    }


    /**
     * Raw map from boxed view id to view, created lazily by findViewCached.
     */
    private HashMap viewCache;

    @Override
    public void initData(final Bundle bundle) {
        setBackClickListener(new Function1<View, Unit>() {

            @Override
            public Unit invoke(final View it) {

                finish();

                return Unit.INSTANCE;
            }
        });
        // Attached before the click listener is set, so any request the button starts can report
        // back to callback.
        requestManager.attach(this.callback);

        adapter = new DetailAdapter(this, R.layout.item_base_detail, (DividerLinearLayout) findViewCached(R.id.bd_l1));
        adapter.setShowEmpty(false);
        ((Button) findViewCached(R.id.bd_b1)).setOnClickListener(view -> {
            Number number = amount;
            if (number != null) {
                number.doubleValue();
                // When enabled is true, the request carries the user id; otherwise it carries the
                // register name. Both pass the stored type.
                if (isEnabled()) {
                    requestManager.requestInvoicePayOperate(AppContext2.getInstance().getUser().getId(), type);
                } else {
                    requestManager.requestRegisterPayOperate(AppContext2.getInstance().getUser().getRegisterName(), type);
                }

            }

        });
    }

    @Override
    public Integer getLayoutId() {
        return R.layout.activity_base_detail;
    }

    /**
     * A null result from findViewById is stored too, but get then returns null, so the lookup is
     * simply repeated on the next call.
     */
    public View findViewCached(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    private PayOperateView callback = new PayOperateView() {

        @Override
        public void onStart(String str, Object numPayTime) {
            // The tag "pay" is not empty, so shouldCancelLoadDialog returns true here.
            showLoadDialog(str, "pay", shouldCancelLoadDialog("pay"));
        }

        @Override
        public void onComplete(Object str) {
            dismissLoadDialog();
        }

        @Override
        public void onInvoicePayOperate(BaseBean<String> result) {
            if (result.isSuccess()) {
                String content = result.getContent();
                if (content != null) {
                    // The invoice and register branches differ only in the final boolean, true
                    // here and false in onRegisterPayOperate.
                    PersonChCounterActivity.launcher.startForResult(LIMIT, BaseDetailActivity.this, amount, content, 7, null == remark ? ToastExtKt.getString(R.string.app_name, BaseDetailActivity.this) : remark, true);
                }

            } else {
                ToastExtKt.toast$default(BaseDetailActivity.this, result.getErrorMsg(), 0, 2, null);

            }
        }

        @Override
        public void onRegisterPayOperate(BaseBean<String> result) {
            if (result.isSuccess()) {
                String content = result.getContent();
                if (content != null) {
                    PersonChCounterActivity.launcher.startForResult(LIMIT, BaseDetailActivity.this, amount, content, 7, null == remark ? ToastExtKt.getString(R.string.app_name, BaseDetailActivity.this) : remark, false);
                }
            } else {
                ToastExtKt.toast$default(BaseDetailActivity.this, result.getErrorMsg(), 0, 2, null);

            }
        }

        @Override
        public void showError(String msg, Object obj) {

            ToastExtKt.toast$default(BaseDetailActivity.this, msg, 0, 2, null);


        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        requestManager.cancelAllRequest();
        requestManager.detach();
    }

    /**
     * Only the empty tag gives false; "pay" and any other tag give true.
     */
    @Override
    public boolean shouldCancelLoadDialog(Object tag) {
        return !("".equals(tag));
    }

    /**
     * Request code passed to startForResult for PersonChCounterActivity.
     */
    private static final int LIMIT = 100;

    public static final DetailCompanion Companion = new DetailCompanion(null);

    /**
     * Exposes LIMIT to outside callers through getLimit; the constructor that takes a marker only
     * delegates to the private one.
     */
    public static final class DetailCompanion {
        private DetailCompanion() {
        }

        public DetailCompanion(final DefaultConstructorMarker marker) {
            this();
        }

        public final int getLimit() {
            return BaseDetailActivity.LIMIT;
        }
    }

    /**
     * Immutable pair of a row label and its value.
     */
    protected static final class DetailItem {
        private final String title;
        private final String message;

        public final String getMessage() {
            return this.message;
        }

        public final String getTitle() {
            return this.title;
        }

        public DetailItem(final String title, final String message) {
            this.title = title;
            this.message = message;
        }
    }

    /**
     * Binds each row's title to ibd_t1 and its message to ibd_t2 in the item_base_detail layout.
     */
    private static final class DetailAdapter extends ViewListAdapter<DetailItem> {
        public DetailAdapter(Context context, int layoutRes, ViewGroup container) {
            super(context, container, layoutRes);
        }

        @Override
        protected void bindViewHolder(int i, DetailItem detailItem, ViewListAdapter.ViewHolder<DetailItem> holder) {


            TextView ibd_t1 = holder.getTextView(R.id.ibd_t1);
            ibd_t1.setText(detailItem.getTitle());
            TextView ibd_t2 = holder.getTextView(R.id.ibd_t2);
            ibd_t2.setText(detailItem.getMessage());
        }


    }

    protected final void addTransactionDetail(String factoryName) {

        // A null name is skipped here, and addData also skips an empty one.
        if (null != factoryName) {
            addData(ToastExtKt.getString(R.string.transaction_detail7, this), factoryName, false);
        }

    }

    /**
     * Added without a refresh, so the caller has to refresh later for the row to appear.
     */
    protected final void addAmount(String content) {
        addData(ToastExtKt.getString(R.string.Amount, this), content, false);

    }

}

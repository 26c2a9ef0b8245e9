/*
 * Shows a paged list of push messages for the current user, in merchant or non-merchant mode as
 * set by the "is_merchant_key" intent extra. onViewReady asks the presenter for the first page.
 * Pull-to-refresh starts again from page 0, and the adapter's load-more callback asks for the next
 * page. onMessages takes each answer, adds it to the adapter and advances pageIndex. onComplete
 * stops the refresh spinner and showError puts the list footer into its error state. Tapping a row
 * opens the detail screen and marks that row as read in memory.
 */
package com.lansanix.hqpayrn.common.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lansanix.hqpayrn.base.util.StringUtils;
import com.lansanix.hqpayrn.common.AppContext2;
import com.lansanix.hqpayrn.common.R;
import com.lansanix.hqpayrn.common.account.MessagePresenter;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.bean.MessageBean;
import com.lansanix.hqpayrn.common.bean.MessagePackageBean;
import com.lansanix.hqpayrn.common.callback.RequestCallback;
import com.lansanix.hqpayrn.common.contract.MessageView;
import com.lansanix.hqpayrn.common.ui.adapter.BaseListAdapter;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.HashMap;

public final class MessageActivity extends MvpActivity<MessageView, MessagePresenter> implements MessageView {

    /**
     * Zero-based index of the next page to request. A reset load sets it back to 0 and each
     * successful answer adds one, so onMessages also uses it to tell whether the incoming page is
     * the first one.
     */
    private int pageIndex;
    /**
     * Assigned in initData. Every later access throws if it is still null, so no callback that
     * reads it may run before initData.
     */
    private MessageAdapter adapter;
    /**
     * Map from view id to found view, created on first lookup and shared by all
     * _$_findCachedViewById calls.
     */
    private HashMap _$_findViewCache;

    /**
     * Used by other screens to open this one.
     */
    public static final Launcher launcher = new Launcher(null);

    /**
     * Fills one item_message row from a MessageBean: a read-state dot, the title, the formatted
     * creation time and the body text.
     */
    private static final class MessageAdapter extends BaseListAdapter<MessageBean> {
        public MessageAdapter(Context context, int layout, ListView lv) {
            super(context, layout, lv);
        }

        @Override
        public void convert(MessageBean t, ViewHolder<MessageBean> vh, int position) {
            // Viewed messages get shape_cc_circle and unviewed ones shape_red_circle, so the dot
            // changes on the next redraw after setView(true).
            vh.getImageView(R.id.im_i1).setImageResource(t.getView() ? R.drawable.shape_cc_circle : R.drawable.shape_red_circle);
            TextView view = vh.getTextView(R.id.im_t1);
            Intrinsics.checkExpressionValueIsNotNull(view, "vh.getTextView(R.id.im_t1)");
            view.setText(t.getMsgTitle());
            TextView v = vh.getTextView(R.id.im_t2);
            Intrinsics.checkExpressionValueIsNotNull(v, "vh.getTextView(R.id.im_t2)");
            v.setText(StringUtils.instance.formatTimestamp(t.getCreationDate(), "yyyy-MM-dd HH:mm"));
            TextView content = vh.getTextView(R.id.im_t3);
            Intrinsics.checkExpressionValueIsNotNull(content, "vh.getTextView(R.id.im_t3)");
            content.setText(t.getMsgContent());
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Back-button handler handed to the base activity; all it does is close this screen.
        final class BackClick extends Lambda<Unit> implements Function1<View, Unit> {
            BackClick() {
                super(1);
            }

            @Override
            public Unit invoke(View view) {
                onBackClick(view);
                return Unit.INSTANCE;
            }

            public final void onBackClick(View it2) {
                Intrinsics.checkParameterIsNotNull(it2, "it");
                MessageActivity.this.finish();
            }
        }
        setBackClickListener(new BackClick());
        ((SwipeRefreshLayout) _$_findCachedViewById(R.id.message_srf)).setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                // Refresh reloads with reset true, so pageIndex goes back to 0 before the request.
                reload(MessageActivity.this, true);
            }
        });
        // The adapter must exist before the load-more and item-click listeners below are attached,
        // because both of them reach it.
        adapter = new MessageAdapter(this, R.layout.item_message, (ListView) _$_findCachedViewById(R.id.message_lv));
        MessageAdapter messageAdapter = adapter;
        if (messageAdapter != null) {
            messageAdapter.setLoadMoreListener(new BaseListAdapter.OnLoadMoreListener() {
                @Override
                public final void onLoadMore() {
                    // Load-more keeps pageIndex, so it asks for the page after the last one that
                    // arrived.
                    reload(MessageActivity.this, false);
                }
            });
            ListView lv = (ListView) _$_findCachedViewById(R.id.message_lv);
            Intrinsics.checkExpressionValueIsNotNull(lv, "message_lv");
            MessageAdapter messageAdapter2 = adapter;
            if (messageAdapter2 != null) {
                lv.setAdapter(messageAdapter2);
                ((ListView) _$_findCachedViewById(R.id.message_lv)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public final void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
                        MessageAdapter messageAdapter3 = MessageActivity.getAdapter(MessageActivity.this);
                        Object obj = messageAdapter3.getItems().get(position);
                        Intrinsics.checkExpressionValueIsNotNull(obj, "adapter.data[position]");
                        MessageBean messageBean = (MessageBean) obj;
                        // Opens the detail screen with the message's id, order id, business type
                        // and current read flag, and passes this screen's merchant flag on
                        // unchanged.
                        MessageDetailActivity.Companion.start(MessageActivity.this, messageBean.getId(), messageBean.getOrderId(), messageBean.getBusinessType(), messageBean.getView(), MessageActivity.this.getIntent().getBooleanExtra("is_merchant_key", false));
                        MessageAdapter messageAdapter4 = MessageActivity.getAdapter(MessageActivity.this);
                        // A message that is already read needs no local change, so the handler
                        // stops here.
                        if (messageAdapter4.getItems().get(position).getView()) {
                            return;
                        }
                        MessageAdapter messageAdapter5 = MessageActivity.getAdapter(MessageActivity.this);
                        // Marks the message read in memory only and redraws the list; no request
                        // is made here.
                        messageAdapter5.getItems().get(position).setView(true);
                        MessageAdapter messageAdapter6 = MessageActivity.getAdapter(MessageActivity.this);
                        messageAdapter6.notifyDataSetChanged();
                    }
                });
                return;
            }
            // Reached only if adapter is null, which cannot happen because it was assigned a new
            // instance just above.
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("adapter");
        throw null;
    }

    @Override
    public Integer getLayoutId() {
        return R.layout.activity_message;
    }

    @Override
    public boolean shouldHandle(Object data) {
        return false;
    }

    @Override
    public void onViewReady() {
        super.onViewReady();
        loadPage(true);
    }

    /**
     * Requests one page of 10 messages at pageIndex, first going back to page 0 when reset is
     * true; onMessages handles the answer.
     */
    private final void loadPage(boolean reset) {
        if (reset) {
            pageIndex = 0;
        }
        // The merchant flag selects both the request name taken from the current user and the mode
        // passed to the presenter.
        boolean isMerchant = getIntent().getBooleanExtra("is_merchant_key", false);
        MessagePresenter presenter = getPresenter();
        // With no presenter attached the request is skipped and nothing loads.
        if (presenter != null) {
            presenter.loadPushMessages(AppContext2.getInstance().getUser().getRequestName(isMerchant), pageIndex, 10, isMerchant);
        }
    }

    /**
     * Calls findViewById once per id and then returns the view from _$_findViewCache. A null
     * result is stored, but the lookup runs again on the next call because get returns null for
     * it.
     */
    public View _$_findCachedViewById(int i) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }
        View view = (View) _$_findViewCache.get(i);
        if (view == null) {
            view = findViewById(i);
            _$_findViewCache.put(i, view);
        }
        return view;
    }

    @Override
    public MessagePresenter createPresenter() {
        return new MessagePresenter();
    }

    @Override
    public void onMessages(BaseBean<MessagePackageBean> result) {
        Intrinsics.checkParameterIsNotNull(result, "result");
        // On failure only the error message is shown; pageIndex and the list stay as they were.
        if (result.isSuccess()) {
            MessagePackageBean content = result.getContent();
            if (content != null) {
                MessageAdapter messageAdapter = adapter;
                if (messageAdapter != null) {
                    // The third argument is true only for the first page. For example, after a
                    // refresh pageIndex is 0, so that flag is true; pageIndex then becomes 1 and
                    // the next load-more asks for page 1.
                    messageAdapter.appendData(content.getPage(), 10, pageIndex == 0);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("adapter");
                    throw null;
                }
            }
            // Advanced even when the answer has no content, so the next load-more still moves on
            // one page.
            pageIndex++;
            MessageAdapter messageAdapter2 = adapter;
            if (messageAdapter2 != null) {
                messageAdapter2.notifyDataSetChanged();
                return;
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("adapter");
                throw null;
            }
        }
        // Any non-success answer goes to the shared error display, with its default values for the
        // other parameters.
        RequestCallback.RequestCallbackKt.showErrorWithDefaults(this, result.getErrorMsg(), null, 2, null);
    }

    @Override
    public void onComplete(Object data) {
        super.onComplete(data);
        // Runs after the base completion handling and stops the pull-to-refresh spinner whatever
        // the outcome.
        SwipeRefreshLayout message_srf = (SwipeRefreshLayout) _$_findCachedViewById(R.id.message_srf);
        Intrinsics.checkExpressionValueIsNotNull(message_srf, "message_srf");
        message_srf.setRefreshing(false);
    }

    @Override
    public void showError(String message, Object data) {
        super.showError(message, data);
        MessageAdapter messageAdapter = adapter;
        if (messageAdapter != null) {
            // After the base error handling, the adapter's footer is switched to its error state.
            messageAdapter.showFooterError();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            throw null;
        }
    }

    public static final class Launcher {
        private Launcher() {
        }

        public Launcher(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Opens the message list with the given merchant flag; if context is null nothing happens.
         */
        public final void start(Context context, boolean isMerchant) {
            if (context != null) {
                context.startActivity(new Intent(context, MessageActivity.class).putExtra("is_merchant_key", isMerchant));
            }
        }
    }

    /**
     * Accessor used by the listeners above; throws if adapter has not been set yet.
     */
    public static final MessageAdapter getAdapter(MessageActivity $this) {
        MessageAdapter messageAdapter = $this.adapter;
        if (messageAdapter != null) {
            return messageAdapter;
        }
        Intrinsics.throwUninitializedPropertyAccessException("adapter");
        throw null;
    }

    /**
     * Lets the listeners call the private loadPage; z is the reset flag.
     */
    public static final void reload(MessageActivity $this, boolean z) {
        $this.loadPage(z);
    }
}

/*
 * Lets the user pick one of six fixed recharge amounts from a three-column grid and start an
 * online charge for it. When the button is pressed, the fragment checks that an amount is selected
 * and passes the current user's id and the amount string to the presenter's createCharge. The
 * presenter answers in onChargeCreated. On success it receives a code, which opens the pay counter
 * screen for a result with request code 100. A successful result is then reported in
 * onActivityResult. The current selection lives only in AmountAdapter, which tracks the
 * highlighted view and its item. Views are looked up through findCachedView, whose map is emptied
 * when the view is destroyed.
 */
package com.lansanix.hqpayrn.merchant.ui.finance;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lansanix.hqpayrn.base.ext.ToastExtKt;
import com.lansanix.hqpayrn.base.util.ColorUtils;
import com.lansanix.hqpayrn.base.util.DisplayUtils;
import com.lansanix.hqpayrn.common.AppContext2;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.ui.PersonChCounterActivity;
import com.lansanix.hqpayrn.common.ui.adapter.RecyclerItemAdapter;
import com.lansanix.hqpayrn.common.ui.fragment.BaseMvpFragment;
import com.lansanix.hqpayrn.common.util.Analytics;
import com.lansanix.hqpayrn.merchant.R;
import com.lansanix.hqpayrn.merchant.callback.StringCallback;
import com.lansanix.hqpayrn.merchant.payment.ChargePresenter;

import java.util.HashMap;

public final class RechargeOnlineFragment extends BaseMvpFragment<StringCallback, ChargePresenter> implements StringCallback {
    /**
     * Maps a view id to the View found under the fragment's root. It stays null until the first
     * findCachedView call and is cleared in onDestroyView.
     */
    private HashMap viewCache;
    private RechargeOnlineFragment.AmountAdapter amountAdapter;

    /**
     * Returns true only when an amount view is currently highlighted. Otherwise it shows the
     * recharge_money_hint toast and returns false. It throws if the adapter has not been created,
     * so it must run after initViews.
     */
    private final boolean validateAmount() {
        RechargeOnlineFragment.AmountAdapter adapter = this.amountAdapter;
        if (adapter == null) {
            throw new NullPointerException();
        } else if (adapter.hasSelection()) {
            return true;
        } else {
            // A toast here tells the user why nothing was sent.
            ToastExtKt.toast$default(this.getContext(), R.string.recharge_money_hint, 0, 2, null);
            return false;
        }
    }

    @Override
    public void clearCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        Context context = this.getContext();
        if (context == null) {
            throw new NullPointerException();
        } else {
            // The adapter needs a non-null Context. The fragment must be attached, otherwise
            // initViews throws.
            this.amountAdapter = new RechargeOnlineFragment.AmountAdapter(context);
            RechargeOnlineFragment.AmountAdapter adapter = this.amountAdapter;
            if (adapter != null) {
                RechargeOnlineFragment.AmountItem item1500 = new RechargeOnlineFragment.AmountItem("1500");
                // The six amounts are added in display order: 1500, 2000, 4000, 10000, 20000 and
                // 50000. With three columns they fill two rows.
                adapter.addData(item1500, false);
            }

            adapter = this.amountAdapter;
            if (adapter != null) {
                RechargeOnlineFragment.AmountItem item2000 = new RechargeOnlineFragment.AmountItem("2000");
                adapter.addData(item2000, false);
            }

            adapter = this.amountAdapter;
            if (adapter != null) {
                RechargeOnlineFragment.AmountItem item4000 = new RechargeOnlineFragment.AmountItem("4000");
                adapter.addData(item4000, false);
            }

            adapter = this.amountAdapter;
            if (adapter != null) {
                RechargeOnlineFragment.AmountItem item10000 = new RechargeOnlineFragment.AmountItem("10000");
                adapter.addData(item10000, false);
            }

            adapter = this.amountAdapter;
            if (adapter != null) {
                RechargeOnlineFragment.AmountItem item20000 = new RechargeOnlineFragment.AmountItem("20000");
                adapter.addData(item20000, false);
            }

            adapter = this.amountAdapter;
            if (adapter != null) {
                RechargeOnlineFragment.AmountItem item50000 = new RechargeOnlineFragment.AmountItem("50000");
                adapter.addData(item50000, false);
            }

            RecyclerView recyclerView = (RecyclerView)this.findCachedView(com.lansanix.hqpayrn.merchant.R.id.recharge_online_rv);
            Context layoutContext = this.getContext();
            // Three columns per row. The spacing decoration below depends on this count.
            recyclerView.setLayoutManager(new GridLayoutManager(layoutContext, 3));
            // 10dp below every item and to the right of all but the last of the three columns
            ((RecyclerView)this.findCachedView(com.lansanix.hqpayrn.merchant.R.id.recharge_online_rv)).addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, int position, RecyclerView parent) {
                    // This older overload only passes through and adds no spacing of its own.
                    super.getItemOffsets(outRect, position, parent);
                }

                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    int index = parent.getChildAdapterPosition(view);
                    DisplayUtils.Companion displayUtils = DisplayUtils.instance;
                    Context itemContext = RechargeOnlineFragment.this.getContext();
                    if (itemContext == null) {
                        throw new NullPointerException();
                    } else {
                        outRect.bottom = displayUtils.dpToPx(itemContext, 10);
                        // Shifting to a one-based index makes every multiple of 3 the last column.
                        // Positions 0 and 1 become 1 and 2 and get right spacing. Position 2
                        // becomes 3 and gets none. Positions 3 to 5 repeat the pattern.
                        ++index;
                        if (index % 3 != 0) {
                            displayUtils = DisplayUtils.instance;
                            itemContext = RechargeOnlineFragment.this.getContext();
                            if (itemContext == null) {
                                throw new NullPointerException();
                            } else {
                                outRect.right = displayUtils.dpToPx(itemContext, 10);
                            }
                        }
                    }
                }
            });
            RecyclerView adapterView = (RecyclerView)this.findCachedView(com.lansanix.hqpayrn.merchant.R.id.recharge_online_rv);
            adapterView.setAdapter(this.amountAdapter);
            ((Button)this.findCachedView(com.lansanix.hqpayrn.merchant.R.id.fro_b1)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // Nothing is sent unless an amount is selected. validateAmount has already
                    // shown the hint in that case.
                    if (RechargeOnlineFragment.this.validateAmount()) {
                        ChargePresenter presenter = RechargeOnlineFragment.this.getPresenter();
                        if (presenter != null) {
                            int userId = AppContext2.getInstance().getUser().getId();
                            RechargeOnlineFragment.AmountAdapter selectionAdapter = RechargeOnlineFragment.this.amountAdapter;
                            String amount;
                            if (selectionAdapter != null) {
                                amount = selectionAdapter.getSelectedAmount();
                            } else {
                                amount = null;
                            }

                            if (amount == null) {
                                throw new NullPointerException();
                            } else {
                                // The amount goes to the presenter as the item's string, for
                                // example "1500", not as a number.
                                presenter.createCharge(userId, amount);
                            }
                        }
                    }

                }
            });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_recharge_online;
    }

    @Override
    public void onChargeCreated(BaseBean<String> result) {
        if (result.isSuccess()) {
            // The content string is the charge code passed to the pay counter. A success with null
            // content opens nothing.
            String code = result.getContent();
            if (code != null) {
                PersonChCounterActivity.PayCounterLauncher launcher = PersonChCounterActivity.launcher;
                double amount;
                RechargeOnlineFragment.AmountAdapter adapter = this.amountAdapter;
                String selected;
                if (adapter != null && (selected = adapter.getSelectedAmount()) != null) {
                    // The selection is read again here. It is parsed from the same string sent in
                    // createCharge, so "1500" becomes 1500.0. If the selection was cleared before
                    // the answer arrived, 0.0 is passed.
                    amount = Double.parseDouble(selected);
                } else {
                    amount = 0.0D;
                }

                // Request code 100 is the value onActivityResult checks, so the result of this
                // screen can be recognised there.
                launcher.startForResultFromFragment(100, this, amount, code, 6, "商户充值", true);
            }
        } else {
            // On failure the server's error message is shown as a toast, and the selection stays
            // in place for a retry.
            ToastExtKt.toast$default(this.getContext(), result.getErrorMsg(), 0, 2, null);
        }
    }

    @Override
    public boolean shouldHandleResult(Object result) {
        return super.shouldHandleResult(result);
    }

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
            cache.put(viewId, view);
        }

        return view;
    }

    @Override
    public ChargePresenter createPresenter() {
        return new ChargePresenter();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The event is posted only for the counter started with request code 100 that finished
        // with RESULT_OK (-1). A cancelled or failed result posts nothing.
        if (requestCode == 100 && resultCode == -1) {
            Analytics.EventBus.post(3, "SUCCESS");
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached views belong to the destroyed hierarchy. Clearing them makes the next view
        // creation look them up again.
        this.clearCache();
    }

    /**
     * Static helpers that give nested and anonymous classes access to private members of this
     * fragment.
     */
    public static final boolean access$isAmountSelected(RechargeOnlineFragment $this) {
        return $this.validateAmount();
    }

    public static final RechargeOnlineFragment.AmountAdapter access$getAmountAdapter$p(RechargeOnlineFragment $this) {
        return $this.amountAdapter;
    }

    public static final ChargePresenter access$presenterOf(RechargeOnlineFragment $this) {
        return $this.getPresenter();
    }

    /**
     * Shows the amounts as grid cells and allows at most one cell to be selected. selectedView is
     * the highlighted cell, and selectedItem is the amount bound to it.
     */
    private static final class AmountAdapter extends RecyclerItemAdapter<RechargeOnlineFragment.AmountItem> {
        private View selectedView;
        private RechargeOnlineFragment.AmountItem selectedItem;

        /**
         * Returns null when nothing is selected, including after a second tap on the same cell.
         */
        public final String getSelectedAmount() {
            RechargeOnlineFragment.AmountItem item = this.selectedItem;
            return item != null ? item.getAmount() : null;
        }

        /**
         * Reads the highlight state of the remembered view instead of checking selectedItem. With
         * no remembered view, it returns false.
         */
        public final boolean hasSelection() {
            View view = this.selectedView;
            if (view != null) {
                return view.isSelected();
            }
            return false;
        }

        @Override
        public void bindItem(RecyclerItemAdapter.ViewHolder<RechargeOnlineFragment.AmountItem> p0, int position, RechargeOnlineFragment.AmountItem t) {
            // The id set in inflateItemView is what lets getTextView find the cell here.
            p0.getTextView(com.lansanix.hqpayrn.merchant.R.id.recharge_online_item_id).setText(t.getAmount());
        }

        @Override
        public void onViewHolderCreated(final RecyclerItemAdapter.ViewHolder<RechargeOnlineFragment.AmountItem> holder, int position) {
            super.onViewHolderCreated(holder, position);
            holder.getTextView(com.lansanix.hqpayrn.merchant.R.id.recharge_online_item_id).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // The tapped cell is highlighted first, then the previous cell is
                    // unhighlighted. When both are the same cell, it ends up unhighlighted. For
                    // example, tapping A remembers A. Tapping B highlights B, clears A and
                    // remembers B. Tapping B again leaves B cleared and forgets it.
                    it.setSelected(true);
                    AmountAdapter adapter = AmountAdapter.this;
                    View previous = AmountAdapter.access$getSelectedView$p(adapter);
                    if (previous != null) {
                        previous.setSelected(false);
                    }

                    // Clicking the already selected item again clears the selection
                    AmountItem item;
                    AmountAdapter target;
                    if (it == AmountAdapter.access$getSelectedView$p(adapter)) {
                        item = null;
                        AmountAdapter.access$setSelectedView$p(adapter, null);
                        target = adapter;
                    } else {
                        AmountAdapter.access$setSelectedView$p(adapter, it);
                        target = adapter;
                        // The item comes from the holder, so it is whatever was last bound to that
                        // cell.
                        item = (AmountItem)holder.getData();
                    }

                    // selectedItem always follows selectedView: null when the selection was
                    // cleared, otherwise the tapped cell's item.
                    AmountAdapter.access$setSelectedItem$p(target, item);
                }
            });
        }

        @Override
        public View inflateItemView(ViewGroup p0, int viewType) {
            // Each cell is built in code instead of inflated. It spans the full column width (-1
            // is MATCH_PARENT), is 45dp tall, has centred text (gravity 17) and uses 14sp text
            // (unit 2).
            TextView view = new TextView(this.getContext());
            // The id must match the one that bindItem and the click listener look up.
            view.setId(com.lansanix.hqpayrn.merchant.R.id.recharge_online_item_id);
            view.setLayoutParams(new ViewGroup.LayoutParams(-1, DisplayUtils.instance.dpToPx(this.getContext(), 45)));
            view.setGravity(17);
            view.setBackgroundResource(R.drawable.recharge_online_item);
            view.setTextColor(ColorUtils.instance.getColor(this.getContext(), R.color.txt_color_2b));
            view.setTextSize(2, 14.0F);
            return view;
        }

        public AmountAdapter(Context context) {
            // Cell views come from inflateItemView above.
            super(context, 0);
        }

        public static final View access$getSelectedView$p(RechargeOnlineFragment.AmountAdapter $this) {
            return $this.selectedView;
        }

        public static final void access$setSelectedView$p(RechargeOnlineFragment.AmountAdapter $this, View view) {
            $this.selectedView = view;
        }

        public static final void access$setSelectedItem$p(RechargeOnlineFragment.AmountAdapter $this, RechargeOnlineFragment.AmountItem item) {
            $this.selectedItem = item;
        }
    }

    /**
     * Holds one selectable amount as the exact string that is shown, sent to createCharge and
     * parsed for the pay counter.
     */
    private static final class AmountItem {
        private final String amount;

        public final String getAmount() {
            return this.amount;
        }

        public AmountItem(String name) {
            this.amount = name;
        }
    }
}

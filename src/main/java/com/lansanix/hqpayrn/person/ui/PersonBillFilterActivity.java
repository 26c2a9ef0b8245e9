/*
 * Runs a filter screen for a bill list, with five selectable tags and optional minimum and maximum
 * money fields. A caller starts it through BillFilterStarter and passes the previous filter as
 * extras, which initData restores through applyFilterState. The confirm button checks the money
 * fields and turns the selected tags into a bit mask with buildCondition. It then returns the mask
 * and the money bounds as result extras and finishes. The reset button clears the form in place,
 * and selectedView lets toggleTag deselect the previous tag when another one is clicked.
 */
package com.lansanix.hqpayrn.person.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lansanix.hqpayrn.base.ext.ToastExtKt;
import com.lansanix.hqpayrn.base.ext.ViewExtKt;
import com.lansanix.hqpayrn.base.util.DateUtils;
import com.lansanix.hqpayrn.common.ui.TitleBarActivity;
import com.lansanix.hqpayrn.person.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class PersonBillFilterActivity extends TitleBarActivity {
    /**
     * The only instance of the starter, since its constructor is private; callers use it to open
     * this screen for a result.
     */
    public static final BillFilterStarter launcher = new BillFilterStarter();
    /**
     * These keys are used only for the incoming extras. The result intent uses the separate keys
     * "condition", "minMoney" and "maxMoney".
     */
    private static final String conditionKey = "condition_key";
    private static final String minMoneyKey = "min_money_key";
    private static final String maxMoneyKey = "max_money_key";
    /**
     * Maps a view resource id to its view and is created lazily by findCachedView on first use.
     */
    private HashMap viewCache;

    /**
     * The tag that toggleTag treats as currently selected, or null if there is none;
     * applyFilterState recomputes it from the mask.
     */
    private View selectedView;

    // Each selected tag contributes one bit to the condition mask.
    private int buildCondition() {
        // With t1 and t4 selected the result is 0x01 | 0x08 = 9, and with no tag selected it stays
        // 0.
        int condition = 0;
        TextView df_c_t1 = (TextView) findCachedView(R.id.df_c_t1);
        Intrinsics.checkExpressionValueIsNotNull(df_c_t1, "df_c_t1");
        if (df_c_t1.isSelected()) {
            condition |= 0x01;
        }
        TextView df_c_t2 = (TextView) findCachedView(R.id.df_c_t2);
        Intrinsics.checkExpressionValueIsNotNull(df_c_t2, "df_c_t2");
        if (df_c_t2.isSelected()) {
            condition |= 0x02;
        }
        TextView df_c_t3 = (TextView) findCachedView(R.id.df_c_t3);
        Intrinsics.checkExpressionValueIsNotNull(df_c_t3, "df_c_t3");
        if (df_c_t3.isSelected()) {
            condition |= 0x04;
        }
        TextView df_c_t4 = (TextView) findCachedView(R.id.df_c_t4);
        Intrinsics.checkExpressionValueIsNotNull(df_c_t4, "df_c_t4");
        if (df_c_t4.isSelected()) {
            condition |= 0x08;
        }
        TextView df_c_t5 = (TextView) findCachedView(R.id.df_c_t5);
        Intrinsics.checkExpressionValueIsNotNull(df_c_t5, "df_c_t5");
        if (df_c_t5.isSelected()) {
            condition |= 0x10;
        }
        return condition;
    }

    private void applyFilterState(int condition, String minMoney, String maxMoney) {
        // Cleared first so it ends up as the last selected tag in t1..t5 order, or null for mask
        // 0. For example, mask 0x06 selects t2 and t3 and leaves selectedView at t3.
        selectedView = null;
        TextView df_c_t1 = (TextView) findCachedView(R.id.df_c_t1);
        Intrinsics.checkExpressionValueIsNotNull(df_c_t1, "df_c_t1");
        df_c_t1.setSelected((condition & 0x01) != 0);
        TextView df_c_t11 = (TextView) findCachedView(R.id.df_c_t1);
        Intrinsics.checkExpressionValueIsNotNull(df_c_t11, "df_c_t1");
        if (df_c_t11.isSelected()) {
            selectedView = findCachedView(R.id.df_c_t1);
        }
        TextView df_c_t2 = (TextView) findCachedView(R.id.df_c_t2);
        Intrinsics.checkExpressionValueIsNotNull(df_c_t2, "df_c_t2");
        df_c_t2.setSelected((condition & 0x02) != 0);
        TextView df_c_t21 = (TextView) findCachedView(R.id.df_c_t2);
        Intrinsics.checkExpressionValueIsNotNull(df_c_t21, "df_c_t2");
        if (df_c_t21.isSelected()) {
            selectedView = findCachedView(R.id.df_c_t2);
        }
        TextView df_c_t3 = (TextView) findCachedView(R.id.df_c_t3);
        Intrinsics.checkExpressionValueIsNotNull(df_c_t3, "df_c_t3");
        df_c_t3.setSelected((condition & 0x04) != 0);
        TextView df_c_t31 = (TextView) findCachedView(R.id.df_c_t3);
        Intrinsics.checkExpressionValueIsNotNull(df_c_t31, "df_c_t3");
        if (df_c_t31.isSelected()) {
            selectedView = findCachedView(R.id.df_c_t3);
        }
        TextView df_c_t4 = (TextView) findCachedView(R.id.df_c_t4);
        Intrinsics.checkExpressionValueIsNotNull(df_c_t4, "df_c_t4");
        df_c_t4.setSelected((condition & 0x08) != 0);
        TextView df_c_t41 = (TextView) findCachedView(R.id.df_c_t4);
        Intrinsics.checkExpressionValueIsNotNull(df_c_t41, "df_c_t4");
        if (df_c_t41.isSelected()) {
            selectedView = findCachedView(R.id.df_c_t4);
        }
        TextView df_c_t5 = (TextView) findCachedView(R.id.df_c_t5);
        Intrinsics.checkExpressionValueIsNotNull(df_c_t5, "df_c_t5");
        df_c_t5.setSelected((condition & 0x10) != 0);
        TextView df_c_t51 = (TextView) findCachedView(R.id.df_c_t5);
        Intrinsics.checkExpressionValueIsNotNull(df_c_t51, "df_c_t5");
        if (df_c_t51.isSelected()) {
            selectedView = findCachedView(R.id.df_c_t5);
        }
        // A null bound empties the field, so reset's call with (0, null, null) clears both money
        // inputs as well as every tag.
        if (minMoney != null) {
            EditText fpd_e1 = (EditText) findCachedView(R.id.fpd_e1);
            fpd_e1.setText(minMoney);
        } else {
            EditText fpd_e1 = (EditText) findCachedView(R.id.fpd_e1);
            fpd_e1.setText("");
        }
        if (maxMoney != null) {
            EditText fpd_e2 = (EditText) findCachedView(R.id.fpd_e2);
            fpd_e2.setText(maxMoney);
        } else {
            EditText fpd_e2 = (EditText) findCachedView(R.id.fpd_e2);
            fpd_e2.setText("");
        }
    }

    /**
     * Clicking a different tag deselects the previously tracked one; clicking the tracked tag
     * clears selectedView before it flips. For example, with t2 selected, a click on t4 turns t2
     * off and sets selectedView to t4, and a second click on t4 turns it off and sets selectedView
     * to null.
     */
    private void toggleTag(View v) {
            if (!Intrinsics.areEqual(v, selectedView)) {
                if (selectedView != null) selectedView.setSelected(false);
            } else {
                selectedView = null;
            }
            v.setSelected(!v.isSelected());
            if (v.isSelected()) {
                selectedView = v;
            } else {
                selectedView = null;
            }
        }

    @Override
    public void initData(Bundle saveInstanceState) {
        // Closing sets no result, so under Android's default the caller receives RESULT_CANCELED
        // and keeps its previous filter.
        setBackButtonIcon(R.mipmap.close, new Function1<View, Unit>() {

            @Override
            public Unit invoke(View view) {
                onBackClicked(view);
                return Unit.INSTANCE;
            }

            public final void onBackClicked(View it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                finish();
            }
        });


        // All five tag listeners go through toggleTag, so they share the single selectedView.
        findCachedView(R.id.df_c_t1).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                PersonBillFilterActivity.this.toggleTag(it);
            }
        });
        findCachedView(R.id.df_c_t2).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                PersonBillFilterActivity.this.toggleTag(it);
            }
        });
        findCachedView(R.id.df_c_t3).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                PersonBillFilterActivity.this.toggleTag(it);
            }
        });
        findCachedView(R.id.df_c_t4).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                PersonBillFilterActivity.this.toggleTag(it);
            }
        });
        findCachedView(R.id.df_c_t5).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                PersonBillFilterActivity.this.toggleTag(it);
            }
        });
        // Reset only clears the form; the screen stays open and no result is sent until confirm is
        // pressed.
        findCachedView(R.id.filter_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                PersonBillFilterActivity.this.applyFilterState(0, null, null);
            }
        });
        findCachedView(R.id.filter_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                EditText fpd_e1 = (EditText) findCachedView(R.id.fpd_e1);
                String minMoney = ViewExtKt.getString(fpd_e1);
                EditText fpd_e2 = (EditText) findCachedView(R.id.fpd_e2);
                String maxMoney = ViewExtKt.getString(fpd_e2);
                // A field is rejected only when it is non-empty and fails DateUtils.isMoney, so an
                // empty field passes and means no bound. The non-short-circuit & still calls
                // isMoney on an empty string.
                boolean isMin = !minMoney.isEmpty() & !DateUtils.isMoney(minMoney);
                boolean isMax = !maxMoney.isEmpty() & !DateUtils.isMoney(maxMoney);
                // If either bound is invalid, a hint toast is shown and the screen stays open
                // without a result.
                if (isMin | isMax) {
                    ToastExtKt.toast$default(PersonBillFilterActivity.this, R.string.recharge_money_hint3, 0, 2, null);
                    return;
                }
                int condition = buildCondition();
                Intent intent = new Intent();
                intent.putExtra("condition", condition);
                // An empty field is returned as a null extra rather than an empty string.
                intent.putExtra("minMoney", TextUtils.isEmpty(minMoney) ? null : minMoney);
                intent.putExtra("maxMoney", TextUtils.isEmpty(maxMoney) ? null : maxMoney);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // Missing extras default to mask 0 and null bounds, which applyFilterState shows as an
        // empty form.
        int condition = getIntent().getIntExtra(conditionKey, 0);
        String minMoney = getIntent().getStringExtra(minMoneyKey);
        String maxMoney = getIntent().getStringExtra(maxMoneyKey);
        applyFilterState(condition, minMoney, maxMoney);
    }

    @Override
    public Integer getLayoutId() {
        return R.layout.dialog_filter;
    }

    public static final class BillFilterStarter {
        private BillFilterStarter() {}

        public final void startForResult(int requestCode, Fragment fragment,
                                         int condition, String minMoney, String maxMoney) {
            // With a null fragment nothing is started; otherwise the current filter travels as
            // extras under the key constants above.
            if (fragment != null)
                fragment.startActivityForResult(new Intent(fragment.getContext(), PersonBillFilterActivity.class)
                        .putExtra(conditionKey, condition)
                        .putExtra(minMoneyKey, minMoney)
                        .putExtra(maxMoneyKey, maxMoney), requestCode);
        }
    }

    /**
     * The first call for an id runs findViewById and stores the view. Later calls return the
     * stored view, except that a stored null is looked up again.
     */
    public View findCachedView(int resId) {
        if (viewCache == null)
            viewCache = new HashMap();
        View v = (View)viewCache.get(resId);
        if (v == null) {
            v = findViewById(resId);
            viewCache.put(resId, v);
        }
        return v;
    }
}

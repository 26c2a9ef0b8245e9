/*
 * Shows a filter form for merchant orders and hands the chosen filters back to the caller. The
 * caller launches it through Companion.start with integer codes for order type, pay type and order
 * status, plus start and end date strings. initData marks the matching options, and the confirm
 * button packs the current choices under the same extra keys with RESULT_OK. Each row of options
 * is a FilterOptionGroup that holds at most one chosen option and maps it to a single bit. The
 * order-type choice decides which of two status panels is visible and which status group's value
 * is returned, while the date fields are filled through lazily built wheel dialogs.
 */
package com.lansanix.hqpayrn.merchant.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansanix.hqpayrn.base.ext.ToastExtKt;
import com.lansanix.hqpayrn.base.util.StringUtils;
import com.lansanix.hqpayrn.common.bean.Next;
import com.lansanix.hqpayrn.common.bean.TimeNext;
import com.lansanix.hqpayrn.common.ui.TitleBarActivity;
import com.lansanix.hqpayrn.common.ui.dialog.WheelDialog;
import com.lansanix.hqpayrn.merchant.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Objects;

final public class FilterDialogActivity extends TitleBarActivity {

    /**
     * A group of mutually exclusive options. Each option stands for one bit,
     * starting at {@code bitOffset} and shifting left per option.
     */
    private static final class FilterOptionGroup implements View.OnClickListener {

        /**
         * Layout ids of the options in bit order: the view at index i stands for bit bitOffset +
         * i.
         */
        private final int[] viewIds;

        /**
         * Bit position of the first option: 0 gives values 1, 2, 4 and so on, while 6 gives 64,
         * 128 and so on.
         */
        private final int bitOffset;


        /**
         * Views found for viewIds by bindViews, in the same order. An entry stays null until
         * binding, or when its id is not in the layout.
         */
        private final TextView[] views;

        /**
         * The option currently held, or null. onClick and selectValue set it, and clearSelection
         * resets it.
         */
        private View selectedView;

        /**
         * Runs after every click on an option, once the selection has been updated, so it sees the
         * new state.
         */
        private View.OnClickListener listener;

        /**
         * The views array is only sized here. bindViews must run before any click or value lookup
         * can reach a view.
         */
        public FilterOptionGroup(int[] ids, int bitOffset) {
            this.viewIds = ids;
            this.bitOffset = bitOffset;
            views = new TextView[ids.length];
        }

        public void setSelectionListener(View.OnClickListener listener) {
            this.listener = listener;
        }

        /**
         * Looks up each id and makes this group the click handler of every view found. Ids with no
         * view are skipped without error.
         */
        public void bindViews(Activity activity) {
            int index = 0;
            for (final int id : this.viewIds) {
                views[index++] = activity.findViewById(id);
                if (null != views[index - 1])
                    views[index - 1].setOnClickListener(this);
            }
        }

        /**
         * True only while an option is held and still shows as selected.
         */
        public boolean isAnySelected() {
            return null != selectedView && selectedView.isSelected();
        }

        /**
         * Simulates a user click, so onClick runs with its toggle and the group listener. An index
         * out of range or an unbound view does nothing.
         */
        public void performClickAt(int index) {
            if (index >= 0 && index < views.length) {
                final TextView view = views[index];
                if (null != view)
                    view.performClick();
            }
        }

        /**
         * Unmarks the held option without calling the listener.
         */
        public void clearSelection() {
            if (null != selectedView)
                selectedView.setSelected(false);
            selectedView = null;
        }

        /**
         * Walks views from the first option, doubling the value at each position until it meets
         * the held view. Example: secondOrderStatusGroup (offset 6) holding its third view steps
         * 64, 128, then returns 256. Returns 0 when nothing is held.
         */
        public int getSelectedValue() {
            int begin = 0x01 << bitOffset;
            if (null == selectedView || !selectedView.isSelected())
                return 0;
            boolean match = false;
            for (final TextView v : views) {
                if (Objects.equals(v, selectedView)) {
                    match = true;
                    break;
                }
                begin = begin << 1;
            }
            return match ? begin : 0;
        }

        /**
         * Marks the option for the lowest bit of value inside this group's range and reports
         * whether one matched. Other bits are ignored, and a view held earlier is not unmarked.
         * Example: 256 in secondOrderStatusGroup skips 64 and 128 and marks the third view, while
         * in orderStatusGroup it matches none of 1 to 32 and returns false.
         */
        public boolean selectValue(int value) {
            int switchBit = 0x01 << bitOffset;
            for (final TextView v : views) {
                if ((value & switchBit) != 0) {
                    if (null != v) {
                        v.setSelected(true);
                    }
                    selectedView = v;
                    return true;
                }
                switchBit = switchBit << 1;
            }
            return false;
        }

        /**
         * Marks the clicked view first and then unmarks the old one, so when both are the same
         * view it ends up unmarked.
         */
        @Override
        public void onClick(View v) {
            if (null != v) {
                v.setSelected(true);
            }
            if (null != selectedView) {
                selectedView.setSelected(false);
            }
            // clicking the selected option again deselects it
            if (!Objects.equals(v, selectedView))
                selectedView = v;
            else
                selectedView = null;
            // The listener runs even when the click cleared the selection, which is why the
            // listeners check isAnySelected.
            if (null != listener)
                listener.onClick(v);
        }
    }

    /**
     * Order type, with options worth 1, 2 and 4. The value 2 (the second option) selects the
     * second status panel.
     */
    private final FilterOptionGroup orderTypeGroup = new FilterOptionGroup(new int[]{
            R.id.filter_t1,
            R.id.filter_t2,
            R.id.filter_t3,
    }, 0);

    /**
     * Pay type, with options worth 1, 2 and 4, independent of the other groups.
     */
    private final FilterOptionGroup payTypeGroup = new FilterOptionGroup(new int[]{
            R.id.filter_t4,
            R.id.filter_t5,
            R.id.filter_t6,
    }, 0);

    /**
     * Status panel one, with values 1 to 32, used when the order type is not 2.
     */
    private final FilterOptionGroup orderStatusGroup = new FilterOptionGroup(new int[]{
            R.id.filter_t9,
            R.id.filter_t10,
            R.id.filter_t11,
            R.id.filter_t12,
            R.id.filter_t13,
            R.id.filter_t14
    }, 0);

    /**
     * Status panel two: offset 6 gives 64, 128, 256 and 512, so its codes cannot overlap panel
     * one's.
     */
    private final FilterOptionGroup secondOrderStatusGroup = new FilterOptionGroup(new int[]{
            R.id.filter_t15,
            R.id.filter_t16,
            R.id.filter_t17,
            R.id.filter_t18
    }, 6);


    /**
     * Each dialog is built on first use and then kept, so it holds its wheel position between
     * openings.
     */
    private WheelDialog startTimeDialog;
    private WheelDialog endTimeDialog;

    /**
     * The root entry has one year entry for each year from 2010 through the current year, followed
     * by an unlimited entry of type NONE.
     */
    private WheelDialog buildTimeDialog() {
        final Next rootNext = new TimeNext("all_year", 0, TimeNext.TimeType.NONE);
        final int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        for (int startYear = 2010; startYear < currentYear + 1; startYear++) {
            final TimeNext year = new TimeNext(String.valueOf(startYear), startYear, TimeNext.TimeType.YEAR);
            rootNext.addNext(year);
        }
        rootNext.addNext(new TimeNext(ToastExtKt.getString(R.string.filter_time_unlimited, this), 0, TimeNext.TimeType.NONE));
        return new WheelDialog(this, rootNext, 0x03);
    }

    /**
     * On first use this builds the dialog, installs its confirm handler and preselects the wheels
     * from the start field's current text; later calls only show it. On confirm, the field is
     * cleared when the first column's calculationNexts() is empty, and otherwise gets the three
     * column names joined with '-'.
     */
    private void showStartTimeDialog() {
        if (null == startTimeDialog) {
            startTimeDialog = buildTimeDialog();
            if (null != startTimeDialog) {
                startTimeDialog.setOnSureListener(nexts -> {
                    if (nexts[0].calculationNexts().isEmpty()) {
                        TextView startTime = (TextView) getCachedView(R.id.filter_t7);
                        startTime.setText("");
                    } else {
                        TextView startTime = (TextView) getCachedView(R.id.filter_t7);
                        startTime.setText(StringUtils.instance.joinDate(nexts[0].getName(), nexts[1].getName(), nexts[2].getName(), '-'));
                    }
                });
            }
            // Preselection happens only at creation, so later changes to the text, such as a
            // reset, do not move the wheels.
            final String[] date = StringUtils.instance.splitString(((TextView) getCachedView(R.id.filter_t7)).getText().toString(), '-');
            if (null != date) {
                if (null != startTimeDialog)
                    startTimeDialog.selectByNames(date);
            }
        }
        if (null != startTimeDialog)
            startTimeDialog.show();
    }

    /**
     * Works the same way as showStartTimeDialog, but for the end field filter_t8.
     */
    private void showEndTimeDialog() {
        if (null == endTimeDialog) {
            endTimeDialog = buildTimeDialog();
            if (null != endTimeDialog) {
                endTimeDialog.setOnSureListener(nexts -> {
                    if (nexts[0].calculationNexts().isEmpty()) {
                        TextView endTime = (TextView) getCachedView(R.id.filter_t8);
                        endTime.setText("");
                    } else {
                        TextView endTime = (TextView) getCachedView(R.id.filter_t8);
                        endTime.setText(StringUtils.instance.joinDate(nexts[0].getName(), nexts[1].getName(), nexts[2].getName(), '-'));
                    }
                });
            }
            final String[] date = StringUtils.instance.splitString(((TextView) getCachedView(R.id.filter_t8)).getText().toString(), '-');
            if (null != date) {
                if (null != endTimeDialog)
                    endTimeDialog.selectByNames(date);
            }
        }
        if (null != endTimeDialog)
            endTimeDialog.show();
    }

    /**
     * Wires the buttons, restores the incoming filter state, then attaches the group listeners.
     * selectValue only marks views and calls no listener, so restoring state causes no cross-group
     * clicks or panel switches.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        setBackButtonIcon(R.mipmap.close, new Function1<View, Unit>() {
            @Override
            public Unit invoke(View view) {
                finish();
                return Unit.INSTANCE;
            }
        });
        ((TextView) getCachedView(R.id.filter_sure)).setOnClickListener(v -> {
            finish();
        });
        ((TextView) getCachedView(R.id.filter_reset)).setOnClickListener(v -> {
            ((TextView) getCachedView(R.id.filter_t7)).setText("");
            ((TextView) getCachedView(R.id.filter_t8)).setText("");
            // Reset empties both dates and all four groups but leaves the visible status panel
            // unchanged.
            orderTypeGroup.clearSelection();
            payTypeGroup.clearSelection();
            orderStatusGroup.clearSelection();
            secondOrderStatusGroup.clearSelection();
        });

        ((TextView) getCachedView(R.id.filter_sure)).setOnClickListener(v -> {
            // Builds the result under the same keys that Companion.start passes in, so the caller
            // can feed it straight back on the next launch.
            final Intent data = new Intent();

            final int orderType = orderTypeGroup.getSelectedValue();
            data.putExtra("order_type_key", orderType);

            data.putExtra("pay_type_key", payTypeGroup.getSelectedValue());

            // the second option of the order type group uses the second status group
            int orderStatus;
            if (orderType == 2) {
                orderStatus = secondOrderStatusGroup.getSelectedValue();
            } else {
                orderStatus = orderStatusGroup.getSelectedValue();
            }
            data.putExtra("order_status_key", orderStatus);

            // The dates go back as the field text, which is empty when never set, reset, or
            // cleared by the dialog.
            data.putExtra("start_time_key", ((TextView) getCachedView(R.id.filter_t7)).getText().toString());
            data.putExtra("end_time_key", ((TextView) getCachedView(R.id.filter_t8)).getText().toString());
            setResult(RESULT_OK, data);
            finish();
        });

        // Binding must come before selectValue and performClickAt, which read the views array.
        orderTypeGroup.bindViews(this);

        payTypeGroup.bindViews(this);
        orderStatusGroup.bindViews(this);
        secondOrderStatusGroup.bindViews(this);

        // A missing extra gives 0, which matches no bit and leaves the group empty.
        orderTypeGroup.selectValue(getIntent().getIntExtra("order_type_key", 0));

        payTypeGroup.selectValue(getIntent().getIntExtra("pay_type_key", 0));

        // The second group is tried first because its bits start at 64 and cannot collide with the
        // first group's 1 to 32. A miss falls back to the first group and shows its panel, unless
        // order type 2 is selected, which always shows the second panel.
        if (secondOrderStatusGroup.selectValue(getIntent().getIntExtra("order_status_key", 0))
                || orderTypeGroup.getSelectedValue() == 2) {
            ((LinearLayout) getCachedView(R.id.filter_status2)).setVisibility(View.VISIBLE);
            ((LinearLayout) getCachedView(R.id.filter_status1)).setVisibility(View.GONE);
        } else {
            // A value from 1 to 32 marks a panel-one option here, and anything else leaves panel
            // one empty.
            orderStatusGroup.selectValue(getIntent().getIntExtra("order_status_key", 0));
            ((LinearLayout) getCachedView(R.id.filter_status2)).setVisibility(View.GONE);
            ((LinearLayout) getCachedView(R.id.filter_status1)).setVisibility(View.VISIBLE);
        }

        ((TextView) getCachedView(R.id.filter_t7)).setText(getIntent().getStringExtra("start_time_key"));
        ((TextView) getCachedView(R.id.filter_t8)).setText(getIntent().getStringExtra("end_time_key"));

        // Choosing a status while no order type is held clicks the first order type. That click
        // also runs the order-type listener, which shows panel one.
        orderStatusGroup.setSelectionListener(v -> {
            if (!orderTypeGroup.isAnySelected()) {
                orderTypeGroup.performClickAt(0);
            }
        });

        // Does the same for panel two, clicking the second order type so that panel two stays
        // visible.
        secondOrderStatusGroup.setSelectionListener(v -> {
            if (!orderTypeGroup.isAnySelected()) {
                orderTypeGroup.performClickAt(1);
            }
        });

        // The panel follows the clicked option even when the click deselects it. When the click
        // leaves no order type held, both status groups are cleared, so no status is returned
        // without a type.
        orderTypeGroup.setSelectionListener(v -> {
            if (v.getId() == R.id.filter_t2) {
                ((LinearLayout) getCachedView(R.id.filter_status1)).setVisibility(View.GONE);
                ((LinearLayout) getCachedView(R.id.filter_status2)).setVisibility(View.VISIBLE);
            } else if (v.getId() == R.id.filter_t1 || v.getId() == R.id.filter_t3) {
                ((LinearLayout) getCachedView(R.id.filter_status1)).setVisibility(View.VISIBLE);
                ((LinearLayout) getCachedView(R.id.filter_status2)).setVisibility(View.GONE);
            }
            if (!orderTypeGroup.isAnySelected()) {
                orderStatusGroup.clearSelection();
                secondOrderStatusGroup.clearSelection();
            }
        });

        ((TextView) getCachedView(R.id.filter_t7)).setOnClickListener(v -> {
            showStartTimeDialog();
        });

        ((TextView) getCachedView(R.id.filter_t8)).setOnClickListener(v -> {
            showEndTimeDialog();
        });

    }

    @Override
    public Integer getLayoutId() {
        return R.layout.activity_dialog_filter;
    }

    /**
     * Raw map from view id to view, created on the first lookup.
     */
    private HashMap viewCache;

    /**
     * Calls findViewById only on a cache miss. A null result is stored but counts as a miss the
     * next time, so an absent view is looked up again.
     */
    public View getCachedView(int viewId) {
        if (null == viewCache)
            viewCache = new HashMap<Integer, View>();
        View view = (View) viewCache.get(viewId);
        if (null == view) {
            view = findViewById(viewId);
            viewCache.put(viewId, view);
        }
        return view;
    }

    /**
     * Launch helper, reached through the static companion field.
     */
    final static public class Companion {

        private Companion() {

        }

        /**
         * Starts the filter for a result delivered under requestCode, and does nothing when
         * activity is null. orderStatus may be a panel-one or a panel-two code, and initData picks
         * the panel from its value.
         */
        public void start(int requestCode, Activity activity, int orderType, int payType, int orderStatus, String start, String end) {
            if (null != activity) {
                activity.startActivityForResult(new Intent(activity, FilterDialogActivity.class)
                        .putExtra("order_type_key", orderType)
                        .putExtra("pay_type_key", payType)
                        .putExtra("order_status_key", orderStatus)
                        .putExtra("start_time_key", start)
                        .putExtra("end_time_key", end), requestCode);
            }
        }
    }

    static final public Companion companion = new Companion();

}

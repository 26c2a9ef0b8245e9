/*
 * Shows a dialog anchored to the bottom of the screen and stretched to full width, holding one or
 * two rows of cascading wheels built from Next trees. The constructor builds each row's wheels and
 * NextAdapters and fills level i from the children of the item selected at level i-1. A
 * WheelChangeListener on every wheel except the last refills the levels below when that wheel
 * turns. selectByNames and selectIndexes set the selection afterwards. The sure button reads every
 * wheel's current Next, first row then second, into one array for the OnSureListener.
 */
package com.lansanix.hqpayrn.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansanix.hqpayrn.base.ui.wheel.OnWheelChangedListener;
import com.lansanix.hqpayrn.base.ui.wheel.WheelView;
import com.lansanix.hqpayrn.base.ui.wheel.adapters.BaseWheelTextAdapter;
import com.lansanix.hqpayrn.common.R;
import com.lansanix.hqpayrn.common.bean.Next;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据字典的选择框。
 *      可设置两组滚轮。（可不设置第二组）
 *      每组内的滚轮逐级联动。
 *
 * {@link OnSureListener#onSelected(Next...)}
 *          +{@link #selectByNames(String...)}
 *          +{@link #selectIndexes(int...)}
 * 回调参数：
 *      先是第一组各滚轮选中的 Next，再是第二组的。
 *
 */
public class WheelDialog extends Dialog {

    /**
     * Text adapter over a list of Next that shows each one's name; the list object lives as long
     * as the adapter and only its contents are replaced.
     */
    private static class NextAdapter extends BaseWheelTextAdapter {

        private List<Next> nexts = new ArrayList<>();

        public NextAdapter(Context context, int itemResource, int itemTextResource) {
            super(context, itemResource, itemTextResource);
        }

        @Override
        protected CharSequence getItemText(int index) {
            if (nexts != null && index >= 0 && index < nexts.size()) {
                return nexts.get(index).getName();
            }
            return "";
        }

        @Override
        public int getItemsCount() {
            return nexts == null ? 0 : nexts.size();
        }

        public Next getNext(int index) {
            // Any index outside the list yields Next.empty instead of throwing, so an empty level
            // still gives the sure callback and the cascade something to use.
            return nexts == null || index < 0 || index >= nexts.size() ? Next.empty : nexts.get(index);
        }

        /**
         * Returns the adapter's own list, not a copy; selectByNames scans it to match names.
         */
        public List<Next> getNexts() {
            return nexts;
        }

        /**
         * Copies the items into the existing list, so later changes to the caller's list have no
         * effect; null just clears it.
         */
        public void setNexts(List<Next> nexts) {
            this.nexts.clear();
            if (nexts != null)
                this.nexts.addAll(nexts);
            notifyDataChanged();
        }
    }

    public interface OnSureListener {
        void onSelected(Next... nexts);
    }

    /**
     * Wheel counts per row; every loop over wheels and adapters uses them as bounds.
     */
    private int firstCount = 0, secondCount = 0;
    private WheelView[] firstWheels;
    private NextAdapter[] firstAdapters;

    private WheelView[] secondWheels;
    private NextAdapter[] secondAdapters;

    private OnSureListener listener;

    public WheelDialog(Context context, Next next1, int wheelCount) {
        this(context, R.style.animDialog, next1, wheelCount, null, 0);
    }

    public WheelDialog(Context context, Next next1, int wheelCount1, Next next2, int wheelCount2) {
        this(context, R.style.animDialog, next1, wheelCount1, next2, wheelCount2);
    }

    public WheelDialog(Context context, int style, Next next1, int wheelCount1, Next next2, int wheelCount2) {
        super(context, style);
        // A null root forces the row's count to 0 whatever count was passed, so that row's arrays
        // stay null but no loop ever indexes them.
        this.firstCount = next1 == null ? 0 : wheelCount1;
        this.secondCount = next2 == null ? 0 : wheelCount2;

        setContentView(R.layout.dialog_wheel);
        // Taps outside do not dismiss the dialog; it is closed through the cancel or sure buttons.
        setCanceledOnTouchOutside(false);


        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        //取消按钮
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        //确定按钮
        findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // One slot per wheel across both rows, second row after the first: with 3 and
                    // 2 wheels, second-row wheel 1 lands at index 4.
                    Next[] selectedNexts = new Next[firstCount + secondCount];

                    for (int i = 0; i < firstCount + secondCount; i++) {
                        if (i < firstCount) {
                            selectedNexts[i] = firstAdapters[i].getNext(firstWheels[i].getCurrentItem());
                        } else {
                            selectedNexts[i] = secondAdapters[i - firstCount].getNext(secondWheels[i - firstCount].getCurrentItem());
                        }
                    }
                    listener.onSelected(selectedNexts);
                }
                // Dismisses even when no listener is set.
                dismiss();
            }
        });
        if (next1 != null) {
            LinearLayout wvsParent = findViewById(R.id.wvs_parent);
            wvsParent.setVisibility(View.VISIBLE);

            firstWheels = new WheelView[firstCount];
            firstAdapters = new NextAdapter[firstCount];

            for (int i = 0; i < firstCount; i++) {
                WheelView wheelView = new WheelView(context);

                NextAdapter adapter = new NextAdapter(getContext(), R.layout.dialog_whell_item, R.id.tempValue);

                wheelView.setViewAdapter(adapter);
                // The last wheel of a row has no lower level to refill, so it gets no change
                // listener.
                if (i != firstCount - 1)
                    wheelView.addChangingListener(new WheelChangeListener(true, i));

                // Width 0 with weight 1 makes the wheels share the row's width equally.
                wvsParent.addView(wheelView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

                firstWheels[i] = wheelView;
                firstAdapters[i] = adapter;
            }

            // Fills levels top-down: each adapter gets the children of the current parent, then
            // next1 becomes the item at that wheel's current position, or Next.empty if the level
            // is empty.
            for (int i = 0; i < firstCount; i++) {
                firstAdapters[i].setNexts(next1.calculationNexts());
                next1 = firstAdapters[i].getNext(firstWheels[i].getCurrentItem());
            }
        }


        if (next2 != null) {
            LinearLayout wvsParent = findViewById(R.id.wvs_parent2);
            wvsParent.setVisibility(View.VISIBLE);

            secondWheels = new WheelView[secondCount];
            secondAdapters = new NextAdapter[secondCount];

            for (int i = 0; i < secondCount; i++) {
                WheelView wheelView = new WheelView(context);

                NextAdapter adapter = new NextAdapter(getContext(), R.layout.dialog_whell_item, R.id.tempValue);

                wheelView.setViewAdapter(adapter);
                if (i != secondCount - 1)
                    wheelView.addChangingListener(new WheelChangeListener(false, i));

                wvsParent.addView(wheelView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

                secondWheels[i] = wheelView;
                secondAdapters[i] = adapter;
            }

            for (int i = 0; i < secondCount; i++) {
                secondAdapters[i].setNexts(next2.calculationNexts());
                next2 = secondAdapters[i].getNext(secondWheels[i].getCurrentItem());
            }
        }
    }

    /**
     * 按名称选中各滚轮的选项，找不到时选中第一项。
     */
    public WheelDialog selectByNames(String... names) {
        // Sized to names, but entries past the total wheel count stay 0 and selectIndexes ignores
        // them.
        int[] indexes = new int[names.length];

        for (int i = 0; i < names.length; i++) {
            if (i >= firstCount + secondCount) {
                break;
            }

            // Default when the name is null or this level has no item with that name: the first
            // item.
            indexes[i] = 0;

            // Each wheel is moved before the next name is matched, so lower wheels are matched
            // against the children of the item chosen above.
            if (i < firstCount) {
                int index = 0;
                for (Next next : firstAdapters[i].getNexts()) {
                    if (names[i] != null && names[i].equals(next.getName())) {
                        indexes[i] = index;
                        break;
                    }
                    index++;
                }
            } else {
                int index = 0;
                for (Next next : secondAdapters[i - firstCount].getNexts()) {
                    if (names[i] != null && names[i].equals(next.getName())) {
                        indexes[i] = index;
                        break;
                    }
                    index++;
                }
            }

            if (i < firstCount)
                firstWheels[i].setCurrentItem(indexes[i]);
            else
                secondWheels[i - firstCount].setCurrentItem(indexes[i]);
        }

        // Runs the matched positions through selectIndexes, which sets every wheel again with
        // clamping.
        return selectIndexes(indexes);
    }

    /**
     * Sets wheels first row then second; indexes beyond the total wheel count are ignored.
     */
    public WheelDialog selectIndexes(int... indexes) {
        for (int i = 0; i < indexes.length; i++) {
            if (i >= firstCount + secondCount) {
                break;
            }

            // Clamp example: 7 on a 5-item wheel gives min(7,4)=4; -2 gives 0; on an empty wheel
            // min(x,-1) is -1 and max(-1,0) makes it 0.
            if (i < firstCount)
                firstWheels[i].setCurrentItem(Math.max(Math.min(indexes[i], firstAdapters[i].getItemsCount() - 1), 0));
            else
                secondWheels[i - firstCount].setCurrentItem(Math.max(Math.min(indexes[i], secondAdapters[i - firstCount].getItemsCount() - 1), 0));
        }
        return this;
    }

    public WheelDialog setTitleRes(int id) {
        TextView title = findViewById(R.id.title);
        title.setText(id);
        return this;
    }

    /**
     * Attached to one wheel (index) of the first or second row, and cascades its change down to
     * the lower wheels of that row.
     */
    private class WheelChangeListener implements OnWheelChangedListener {

        private boolean isFirst;
        private int index;

        public WheelChangeListener(boolean isFirst, int index) {
            this.isFirst = isFirst;
            this.index = index;
        }

        @Override
        public void onChanged(WheelView wheelView, int oldValue, int newValue) {
            if (isFirst) {
                for (int j = index + 1; j < firstCount; j++) {
                    // Refills level j from the item now selected at j-1, going downward so each
                    // level reads the freshly refilled level above it.
                    firstAdapters[j].setNexts(firstAdapters[j - 1].getNext(firstWheels[j - 1].getCurrentItem()).calculationNexts());
                    // Keeps the old position if it still exists, otherwise clamps it: at item 3
                    // with a new 2-item list it moves to 1; an empty list gives 0.
                    firstWheels[j].setCurrentItem(Math.max(Math.min(firstWheels[j].getCurrentItem(), firstAdapters[j].getItemsCount() - 1), 0));
                }
            } else {
                for (int j = index + 1; j < secondCount; j++) {
                    secondAdapters[j].setNexts(secondAdapters[j - 1].getNext(secondWheels[j - 1].getCurrentItem()).calculationNexts());
                    secondWheels[j].setCurrentItem(Math.max(Math.min(secondWheels[j].getCurrentItem(), secondAdapters[j].getItemsCount() - 1), 0));
                }
            }
        }
    }

    /**
     * Replaces any earlier listener; it is called only from the sure button.
     */
    public WheelDialog setOnSureListener(OnSureListener onSureListener) {
        this.listener = onSureListener;
        return this;
    }
}

/*
 * A dialog with a six-dot indicator and an on-screen numeric keypad that collects a six-digit PIN
 * and delivers it to a PassCallback. Key taps go from PassAdapter's click listener through
 * enterDigit or deleteDigit into pushDigit or popDigit. Those edit the digits stack and call
 * refreshDots, so the filled dots match the count. When the sixth digit arrives, the digits are
 * joined and handed to the callback; the dialog neither clears nor dismisses itself, so the caller
 * uses clearInput or dismiss. Title and amount text are set through chained setters.
 */
package com.lansanix.hqpayrn.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lansanix.hqpayrn.base.util.ColorUtils;
import com.lansanix.hqpayrn.common.R;
import com.lansanix.hqpayrn.common.ui.adapter.RecyclerItemAdapter;

import java.util.Arrays;
import java.util.Stack;

public final class PassKeyDialog extends Dialog {

    public interface PassCallback {
        void onPasswordComplete(Dialog dialog, String pass);
    }

    /**
     * Entered digits in order, bottom first; the size never exceeds dotIds.length, which is six.
     */
    private final Stack<String> digits = new Stack<String>();

    private final Integer[] dotIds = new Integer[]{
            R.id.epd2_pass1, R.id.epd2_pass2, R.id.epd2_pass3,
            R.id.epd2_pass4, R.id.epd2_pass5, R.id.epd2_pass6
    };

    /**
     * Filled in the constructor in the same order as dotIds, so dots[k] shows the k-th digit.
     */
    private final ImageView[] dots = new ImageView[dotIds.length];

    private TextView titleView;
    private TextView moneyView;
    private RecyclerView keyboard;

    /**
     * One keypad cell: a label that becomes the entered digit, an optional icon, and flags for the
     * delete key and for cells that ignore taps.
     */
    private static final class PassKey {
        private final Drawable background;
        private final String label;
        private final Integer iconRes;
        private final boolean deleteKey;
        private final boolean enabled;

        public PassKey(Drawable background, String label, Integer iconRes, boolean enabled, boolean deleteKey) {
            this.background = background;
            this.label = label;
            this.iconRes = iconRes;
            this.enabled = enabled;
            this.deleteKey = deleteKey;
        }

        public PassKey(Drawable background, String label, Integer iconRes) {
            this(background, label, iconRes, true, false);
        }

        public PassKey(Drawable background, String label) {
            this(background, label, null);
        }

        public Drawable getBackground() {
            return background;
        }

        public boolean isDelete() {
            return deleteKey;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public Integer getIconRes() {
            return iconRes;
        }

        public String getLabel() {
            return label;
        }
    }

    private final class PassAdapter extends RecyclerItemAdapter<PassKey> {
        public PassAdapter(Context context, int itemLayoutId) {
            super(context, itemLayoutId);
        }

        @Override
        public void onViewHolderCreated(final ViewHolder<PassKey> holder, int viewType) {
            // The listener is attached once per holder and reads holder.getData() at click time,
            // so it follows whatever key the reused holder currently shows.
            super.onViewHolderCreated(holder, viewType);
            holder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PassKey key = holder.getData();
                    // The blank cell is disabled, so taps on it do nothing.
                    if (key != null && key.isEnabled()) {
                        if (key.isDelete()) {
                            deleteDigit(PassKeyDialog.this);
                        } else {
                            enterDigit(PassKeyDialog.this, key.getLabel());
                        }
                    }
                }
            });
        }

        @Override
        @SuppressWarnings("NullableProblems")
        public void bindItem(ViewHolder<PassKey> holder, int position, PassKey item) {
            Integer iconRes = item.getIconRes();
            if (iconRes != null) {
                holder.getImageView(R.id.icon).setVisibility(View.VISIBLE);
                holder.getImageView(R.id.icon).setImageResource(iconRes);
            } else {
                holder.getImageView(R.id.icon).setVisibility(View.GONE);
            }
            holder.getTextView(R.id.number).setText(item.getLabel());
            holder.findViewCached(R.id.pass_bg).setBackground(item.getBackground());
        }
    }

    public PassKeyDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_enter_pass2);
        if (getWindow() != null && getWindow().getAttributes() != null) {
            getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        if (getWindow() != null && getWindow().getAttributes() != null) {
            getWindow().getAttributes().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        // The view with id epd2_i1 only dismisses the dialog; it does not clear the entered
        // digits, so showing the same instance again shows them too.
        findViewById(R.id.epd2_i1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        int i = 0;
        for (Integer dotId : dotIds) {
            dots[i] = findViewById(dotId);
            i += 1;
        }

        titleView = findViewById(R.id.epd2_t1);
        moneyView = findViewById(R.id.epd2_t2);

        PassAdapter adapter = new PassAdapter(context, R.layout.dialog_pass_item);
        // Twelve keys for a three-column grid: rows 1-3, 4-6 and 7-9, then a disabled blank, then
        // 0, then the delete key with an empty label.
        adapter.addAllData(Arrays.asList(
                new PassKey(ColorUtils.instance.getDrawable(context, R.drawable.shape_cancer_white), "1"),
                new PassKey(ColorUtils.instance.getDrawable(context, R.drawable.shape_cancer_white), "2"),
                new PassKey(ColorUtils.instance.getDrawable(context, R.drawable.shape_cancer_white), "3"),
                new PassKey(ColorUtils.instance.getDrawable(context, R.drawable.shape_cancer_white), "4"),
                new PassKey(ColorUtils.instance.getDrawable(context, R.drawable.shape_cancer_white), "5"),
                new PassKey(ColorUtils.instance.getDrawable(context, R.drawable.shape_cancer_white), "6"),
                new PassKey(ColorUtils.instance.getDrawable(context, R.drawable.shape_cancer_white), "7"),
                new PassKey(ColorUtils.instance.getDrawable(context, R.drawable.shape_cancer_white), "8"),
                new PassKey(ColorUtils.instance.getDrawable(context, R.drawable.shape_cancer_white), "9"),
                new PassKey(new ColorDrawable(Color.TRANSPARENT), "", null, false, false),
                new PassKey(ColorUtils.instance.getDrawable(context, R.drawable.shape_cancer_white), "0"),
                new PassKey(new ColorDrawable(Color.TRANSPARENT), "",
                        R.mipmap.button_key_del, true, true)
        ), false, false);
        keyboard = findViewById(R.id.epd2_r1);
        keyboard.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect out, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(out, view, parent, state);
                int itemPosition = parent.getChildAdapterPosition(view);
                out.left = dpToPx(context, 6);
                out.top = dpToPx(context, 6);
                // Every cell gets 6 dp on the left and top. Only the last column, positions 2, 5,
                // 8 and 11 where (position + 1) % 3 == 0, also gets 6 dp on the right, so the gaps
                // between cells stay 6 dp and both outer edges get 6 dp.
                if ((itemPosition + 1) % 3 == 0) {
                    out.right = dpToPx(context, 6);
                }
            }
        });
        keyboard.setLayoutManager(new GridLayoutManager(context, 3));
        keyboard.setAdapter(adapter);
    }

    public PassKeyDialog(Context context) {
        this(context, R.style.dialog);
    }

    private static void enterDigit(PassKeyDialog dialog, String digit) {
        dialog.pushDigit(digit);
    }

    private static void deleteDigit(PassKeyDialog dialog) {
        dialog.popDigit();
    }

    private void pushDigit(String digit) {
        // Taps after the sixth digit are ignored until a digit is removed or the input is cleared.
        if (digits.size() < dotIds.length) {
            digits.push(digit);
            refreshDots();
            if (digits.size() == dotIds.length) {
                // A Stack iterates from bottom to top, so the string keeps entry order; for
                // example, taps 1, 2, 3, 4, 5, 6 give "123456".
                StringBuffer sb = new StringBuffer();
                for (String item : digits) {
                    sb.append(item);
                }
                if (callback != null) {
                    callback.onPasswordComplete(PassKeyDialog.this, sb.toString());
                }
            }
        }
    }

    private void popDigit() {
        // Delete on an empty input does nothing.
        if (digits.size() > 0) {
            digits.pop();
            refreshDots();
        }
    }

    private void refreshDots() {
        int i = 0;
        // With three digits entered, dots 0 to 2 get the point image and the loop below clears
        // dots 3 to 5.
        for (String digit : digits) {
            if (dots[i] != null) {
                dots[i].setImageResource(R.mipmap.pass_point);
            }
            i += 1;
        }

        // clear the dots after the entered digits
        for (int index = i; index < dots.length; index++) {
            if (dots[index] != null) {
                dots[index].setImageDrawable(null);
            }
        }
    }

    /**
     * Empties the stack and blanks every dot, so a caller can start a new entry without recreating
     * the dialog.
     */
    public void clearInput() {
        digits.clear();
        refreshDots();
    }

    /**
     * Rounds dp times density to pixels; for example, 6 dp at density 2.5 gives 15 px.
     */
    public int dpToPx(Context context, int dp) {
        Resources r = context.getResources();
        return Math.round(r.getDisplayMetrics().density * dp);
    }

    private PassCallback callback;

    /**
     * With a null callback, entry still works, but a complete PIN is reported to no one.
     */
    public PassKeyDialog setCallback(PassCallback callBack) {
        callback = callBack;
        return this;
    }

    /**
     * moneyView and titleView are bound in the constructor, so these setters can be chained right
     * after the dialog is created.
     */
    public PassKeyDialog setMoney(String money) {
        moneyView.setText(money);
        return this;
    }

    public PassKeyDialog setDialogTitle(String title) {
        titleView.setText(title);
        return this;
    }
}

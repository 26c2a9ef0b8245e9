/*
 * Shows a full-width dialog at the bottom of the screen where a six-digit pass code is typed on a
 * three-column RecyclerView keypad. Key taps handled in PassKeyAdapter call addDigit or
 * removeLastDigit, which keep the digits on a stack and redraw six dot images through updateDots.
 * When the sixth digit arrives, the joined string goes to PassCodeCallback.onPasswordEntered, and
 * the forget-password view calls onForgetClicked. setCallback has to be called before the user
 * interacts, because with a null callback both events are dropped.
 */
package com.lansanix.hqpayrn.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lansanix.hqpayrn.base.util.ColorUtils;
import com.lansanix.hqpayrn.common.R;
import com.lansanix.hqpayrn.common.ui.adapter.RecyclerItemAdapter;

import java.util.Arrays;
import java.util.List;
import java.util.Stack;

public final class PassCodeDialog extends Dialog {

    /**
     * Holds one dot ImageView id per digit, so the code length is this array's length, six. dots
     * is filled from these ids in the constructor, in the same order.
     */
    private final Integer[] passIds = new Integer[]{
            R.id.pass_iv1, R.id.pass_iv2, R.id.pass_iv3, R.id.pass_iv4, R.id.pass_iv5, R.id.pass_iv6
    };
    private final ImageView[] dots = new ImageView[passIds.length];
    /**
     * Keeps the digits in typing order. A Stack lets the last digit be removed, and iterating it
     * runs from the bottom up, so the first digit typed comes first.
     */
    private final Stack<String> digits = new Stack<>();
    private RecyclerView keypad;
    private PassCodeCallback callback;

    public PassCodeDialog(Context context) {
        this(context, R.style.dialog);
    }

    public PassCodeDialog(Context context, int themeResId) {
        super(context, themeResId);

        // The content view is set in the constructor rather than in onCreate, so findViewById
        // works right after construction and setMoney can be called before show.
        setContentView(R.layout.dialog_enter_pass);

        // -1 and -2 are ViewGroup.LayoutParams.MATCH_PARENT and WRAP_CONTENT. The window therefore
        // spans the screen width and is only as tall as its content, and BOTTOM gravity anchors it
        // to the bottom edge.
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams widthParams = window.getAttributes();
            if (widthParams != null) {
                widthParams.width = -1;
            }
        }

        Window heightWindow = getWindow();
        if (heightWindow != null) {
            WindowManager.LayoutParams heightParams = heightWindow.getAttributes();
            if (heightParams != null) {
                heightParams.height = -2;
            }
        }

        Window gravityWindow = getWindow();
        if (gravityWindow != null) {
            WindowManager.LayoutParams gravityParams = gravityWindow.getAttributes();
            if (gravityParams != null) {
                gravityParams.gravity = Gravity.BOTTOM;
            }
        }
        int i = 0;
        for (Integer id : passIds) {
            dots[i++] = findViewById(id);
        }
        findViewById(R.id.dialog_forget_pass).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        PassCodeCallback callback = PassCodeDialog.this.callback;
                        if (callback != null) {
                            callback.onForgetClicked();
                        }

                    }
                }
        );
        View temp = findViewById(R.id.dialog_enter_pass_money);
        TextView money = (TextView) temp;

        final PassKeyAdapter keyAdapter = new PassKeyAdapter(context, R.layout.dialog_pass_item);
        // Twelve keys fill a 4x3 grid: 1 to 9, a blank cell, 0 and the delete key. The last
        // argument is the defaults mask: 28 = 4+8+16 makes each digit key enabled, iconless and
        // not a delete key. 20 = 4+16 keeps the blank cell disabled, because its passed enabled
        // flag is false. 8 enables the delete key and keeps its icon and its deleteKey value of
        // true.
        final List<PassKeyItem> keys = Arrays.asList(new PassKeyItem[]{
                new PassKeyItem(ColorUtils.instance.getDrawable(context, R.drawable.shape_cancer_white), "1", null, false, false, 28)
                , new PassKeyItem(ColorUtils.instance.getDrawable(context, R.drawable.shape_cancer_white), "2", null, false, false, 28)
                , new PassKeyItem(ColorUtils.instance.getDrawable(context, R.drawable.shape_cancer_white), "3", null, false, false, 28)
                , new PassKeyItem(ColorUtils.instance.getDrawable(context, R.drawable.shape_cancer_white), "4", null, false, false, 28)
                , new PassKeyItem(ColorUtils.instance.getDrawable(context, R.drawable.shape_cancer_white), "5", null, false, false, 28)
                , new PassKeyItem(ColorUtils.instance.getDrawable(context, R.drawable.shape_cancer_white), "6", null, false, false, 28)
                , new PassKeyItem(ColorUtils.instance.getDrawable(context, R.drawable.shape_cancer_white), "7", null, false, false, 28)
                , new PassKeyItem(ColorUtils.instance.getDrawable(context, R.drawable.shape_cancer_white), "8", null, false, false, 28)
                , new PassKeyItem(ColorUtils.instance.getDrawable(context, R.drawable.shape_cancer_white), "9", null, false, false, 28)
                , new PassKeyItem(new ColorDrawable(0), "", null, false, false, 20)
                , new PassKeyItem(ColorUtils.instance.getDrawable(context, R.drawable.shape_cancer_white), "0", null, false, false, 28)
                , new PassKeyItem(new ColorDrawable(0), "", R.mipmap.button_key_del, false, true, 8)});
        keyAdapter.addAllData(keys, true, true);
        temp = findViewById(R.id.dialog_pass_rv);
        this.keypad = (RecyclerView) temp;

        this.keypad.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                // Every cell gets 6dp on its left and top. Only cells where position+1 is a
                // multiple of 3, which are positions 2, 5, 8 and 11 in the right column, also get
                // 6dp on the right, so the grid's right edge has a margin too.
                outRect.left = PassCodeDialog.this.dpToPx(context, 6);
                outRect.top = PassCodeDialog.this.dpToPx(context, 6);
                if ((position + 1) % 3 == 0) {
                    outRect.right = PassCodeDialog.this.dpToPx(context, 6);
                }

            }
        }
        );
        // Three columns with twelve items give four rows, matching the order of the keys list.
        this.keypad.setLayoutManager(new GridLayoutManager(context, 3));
        this.keypad.setAdapter(keyAdapter);
    }

    private void addDigit(String digit) {
        // Taps after the sixth digit are ignored. The stack is not cleared after the callback, so
        // it stays full and further digit taps do nothing until delete removes a digit.
        if (digits.size() < passIds.length) {
            digits.push(digit);
            updateDots();
            if (digits.size() == passIds.length) {
                StringBuffer sb = new StringBuffer();
                // Iterating the Stack starts at the first digit pushed, so typing 1, 2, 3, 4, 5
                // and 6 yields "123456".
                for (String item : digits) {
                    sb.append(item);
                }
                PassCodeCallback callback = this.callback;
                if (callback != null) {
                    String pass = sb.toString();
                    callback.onPasswordEntered(this, pass);
                }

            }
        }
    }

    private void removeLastDigit() {
        if (digits.size() > 0) {
            digits.pop();
            updateDots();
        }
    }

    /**
     * Draws a filled dot for each typed digit and clears the rest. For example, with three digits,
     * dots 0 to 2 get pass_point and dots 3 to 5 are emptied. The null checks skip any id that was
     * not found in the layout.
     */
    private void updateDots() {
        int index = 0;
        for (String item : digits) {
            int i = index++;
            ImageView imageview = this.dots[i];
            if (imageview != null) {
                imageview.setImageResource(R.mipmap.pass_point);
            }
        }

        int firstInt = index;
        for (int j = firstInt; j < this.dots.length; j++) {
            ImageView it = this.dots[j];
            if (it != null) {
                it.setImageDrawable((Drawable) null);
            }
        }

    }

    /**
     * Multiplies dp by the display density and rounds the result. For example, 6dp gives 12px at
     * density 2.0 and 9px at density 1.5.
     */
    public final int dpToPx(Context context, int dp) {
        Resources resources = context.getResources();
        return Math.round((float) dp * resources.getDisplayMetrics().density);
    }

    public final PassCodeDialog setCallback(PassCodeCallback callBack) {
        this.callback = callBack;
        return this;
    }

    public final PassCodeDialog setMoney(String money) {
        ((TextView) findViewById(R.id.dialog_enter_pass_money)).setText(money);
        return this;
    }

    public interface PassCodeCallback {
        void onForgetClicked();

        void onPasswordEntered(Dialog passCodeDialog, String pass);
    }

    private static final class PassKeyItem {
        private final Drawable background;
        private final boolean deleteKey;
        private final boolean enabled;
        private final Integer iconRes;
        private final String label;

        public PassKeyItem(Drawable bg, String name, Integer iconRes, boolean enabled, boolean deleteKey) {
            this.background = bg;
            this.label = name;
            this.iconRes = iconRes;
            this.enabled = enabled;
            this.deleteKey = deleteKey;
        }

        // mask 中置位的参数取默认值：4-iconRes 为 null，8-enabled 为 true，16-deleteKey 为 false
        public PassKeyItem(Drawable background, String label, Integer iconRes, boolean enabled, boolean deleteKey,
                           int mask) {
            this(background, label, (mask & 4) != 0 ? null : iconRes, (mask & 8) != 0 ? true : enabled, (mask & 16) != 0 ? false : deleteKey);
        }

        public final Drawable getBackground() {
            return background;
        }

        public final boolean getDeleteKey() {
            return deleteKey;
        }

        public final boolean isEnabled() {
            return enabled;
        }

        public final Integer getIconRes() {
            return iconRes;
        }

        public final String getLabel() {
            return label;
        }


    }

    private final class PassKeyAdapter extends RecyclerItemAdapter<PassKeyItem> {
        public PassKeyAdapter(Context context, int layoutRes) {
            super(context, layoutRes);
        }

        @Override
        public void onViewHolderCreated(final RecyclerItemAdapter.ViewHolder<PassKeyItem> holder, int position) {
            super.onViewHolderCreated(holder, position);
            // The listener is attached once per created holder and reads holder.getData() at click
            // time, so it acts on whatever key the holder holds when tapped. Keys that are not
            // enabled, such as the blank cell, do nothing.
            holder.getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    PassKeyItem item = (PassKeyItem) holder.getData();
                    if (item != null && item.isEnabled()) {
                        if (item.getDeleteKey()) {
                            PassCodeDialog.this.removeLastDigit();
                        } else {
                            PassCodeDialog.this.addDigit(item.getLabel());
                        }

                    }
                }
            });
        }

        @Override
        public void bindItem(RecyclerItemAdapter.ViewHolder<PassKeyItem> tViewHolder, int position, PassKeyItem t) {
            // Only a key with an icon, the delete key, shows the icon view. Other keys hide it
            // with GONE so it takes no space, and the label is always set, which leaves the text
            // empty for the blank and delete keys.
            Number iconRes = t.getIconRes();
            if (iconRes != null) {
                int resId = iconRes.intValue();
                tViewHolder.getImageView(R.id.icon).setVisibility(View.VISIBLE);
                tViewHolder.getImageView(R.id.icon).setImageResource(resId);
            } else {
                tViewHolder.getImageView(R.id.icon).setVisibility(View.GONE);
            }

            tViewHolder.getTextView(R.id.number).setText(t.getLabel());
            tViewHolder.findViewCached(R.id.pass_bg).setBackground(t.getBackground());
        }
    }
}

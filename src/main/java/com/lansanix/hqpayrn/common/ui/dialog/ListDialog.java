/*
 * A bottom-anchored, full-width dialog that lists labelled values and hands the chosen value back
 * through listeners. Callers use Builder, which collects label and value pairs plus an optional
 * title and listener, then creates the dialog and copies the items into its Adapter. A row tap or
 * the cancel view first dismisses the dialog and then calls the ResultCallback. CallbackAdapter
 * forwards that call to the caller's ItemListener or CancelListener, skipping whichever is null.
 * Touches outside the dialog do not cancel it.
 */
package com.lansanix.hqpayrn.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lansanix.hqpayrn.common.R;

import java.util.ArrayList;
import java.util.List;

public class ListDialog<T> extends Dialog {

    private TextView titleView;
    private TextView cancelView;
    private ListView listView;
    private ListDialog<T>.Adapter<T> adapter;

    private ResultCallback<T> resultCallback;

    /**
     * Private so that instances come only from Builder.build; the layout, window placement, views
     * and listeners are all set up here, before any items exist.
     */
    @SuppressWarnings("ALL")
    private ListDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_notify);

        Window window = getWindow();
        // Bottom gravity with match-parent width and wrap-content height makes the window a sheet
        // across the bottom of the screen, sized to its list.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        listView = findViewById(R.id.notify_dialog_lv);
        titleView = findViewById(R.id.notify_dialog_title);
        cancelView = findViewById(R.id.notify_dialog_cancel);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (resultCallback != null) {
                    resultCallback.cancel();
                }
            }
        });

        adapter = new Adapter<>(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                dismiss();
                if (resultCallback != null) {
                    // Position i indexes the adapter's own copy of the items, so the value passed
                    // on is the one rendered in the tapped row.
                    resultCallback.onItemSelected(adapter.items.get(i).getValue(), i);
                }
            }
        });
        setCanceledOnTouchOutside(false);
    }

    /**
     * Replaces the rows and refreshes the list; an empty list shows no rows.
     */
    private void setItems(List<Item<T>> items) {
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Called only when a non-empty title was given; otherwise the title view keeps the visibility
     * set in the layout.
     */
    private void showTitle(String title) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }

    private void setResultCallback(ResultCallback<T> resultCallback) {
        this.resultCallback = resultCallback;
    }

    private interface ResultCallback<T> {
        void cancel();
        void onItemSelected(T item, int pos);
    }

    /**
     * Pairs the value returned to the listener with the text shown in its row.
     */
    private static class Item<T> {

        private T value;
        private String label;

        public Item(T value, String label) {
            this.value = value;
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

        public T getValue() {
            return value;
        }
    }

    private class Adapter<T> extends BaseAdapter {

        private Context context;
        private List<Item<T>> items = new ArrayList<>();

        public Adapter(Context context) {
            this.context = context;
        }

        /**
         * Converts density-independent pixels to pixels with rounding; for example, 15 dp at
         * density 2.0 gives 30 px.
         */
        private int dpToPx(Context context, int dp) {
            return Math.round(dp * context.getResources().getDisplayMetrics().density);
        }

        /**
         * Copies the entries into this adapter's own list, so later additions to the Builder's
         * list do not change the rows; a null argument leaves no rows.
         */
        public void setItems(List<Item<T>> items) {
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            TextView textView;
            // A new TextView is styled only when no recycled view is offered; a recycled view
            // keeps its styling and just gets the new label.
            if (view == null) {
                textView = new TextView(context);
                textView.setTextColor(Color.parseColor("#333333"));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(dpToPx(context ,10), dpToPx(context, 15), dpToPx(context, 10), dpToPx(context, 15));
                textView.setBackgroundColor(Color.WHITE);
                textView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                textView = (TextView) view;
            }
            textView.setText(items.get(i).getLabel());
            return textView;
        }
    }

    public static class Builder<T> {
        private Context context;
        private int themeId;
        private ItemListener<T> listener;
        private CancelListener cancelListener;
        private List<Item<T>> items = new ArrayList<>();
        private String title;

        public Builder(Context context) {
            this.themeId = R.style.dialog;
            this.context = context;
            // The check runs after the assignment, but build and addItemRes both use the context,
            // so a null one is rejected here at construction.
            if (context == null) {
                throw new NullPointerException("notify dialog builder context is null");
            }
        }

        public Builder<T> addItemRes(int resId, T value) {
            return addItem(context.getResources().getString(resId), value);
        }

        public Builder<T> addItem(String label, T value) {
            items.add(new Item<T>(value, label));
            return this;
        }

        /**
         * Each call creates a new dialog holding the items collected so far.
         */
        public ListDialog<T> build() {
            ListDialog<T> dialog = new ListDialog<>(context, themeId);
            if (!TextUtils.isEmpty(title)) {
                dialog.showTitle(title);
            }
            dialog.setItems(items);
            dialog.setResultCallback(new CallbackAdapter<>(listener, cancelListener));
            return dialog;
        }

        public Builder<T> setItemListener(ItemListener<T> listener) {
            this.listener = listener;
            return this;
        }

        public Builder<T> setTitle(String title) {
            this.title = title;
            return this;
        }
    }

    /**
     * Bridges the dialog's internal callback to the two public listener types, so each can be set
     * or left null independently.
     */
    private static class CallbackAdapter<T> implements ListDialog.ResultCallback<T> {

        private ItemListener<T> itemListener;
        private CancelListener cancelListener;

        public CallbackAdapter(ItemListener<T> itemListener, CancelListener cancelListener) {
            this.itemListener = itemListener;
            this.cancelListener = cancelListener;
        }

        @Override
        public void cancel() {
            if (cancelListener != null) {
                cancelListener.cancel();
            }
        }

        @Override
        public void onItemSelected(T item, int pos) {
            if (itemListener != null) {
                itemListener.onItemClick2(item, pos);
            }
        }
    }

    public interface ItemListener<T> {
        void onItemClick2(T item, int pos);
    }

    public interface CancelListener {
        void cancel();
    }
}

/*
 * A two-button confirmation dialog that shows a message and reports the user's choice to a
 * ConfirmDialog.ConfirmListener. The constructor only stores the message and listener. onCreate
 * inflates the layout and initViews then binds the views, so text is applied only once the dialog
 * is first created. Cancel reports false and dismisses; submit reports true but leaves the dialog
 * open, so the listener decides when to close it.
 */
package com.lansanix.hqpayrn.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lansanix.hqpayrn.common.R;

public class ConfirmDialog2 extends Dialog implements View.OnClickListener {

    private TextView contentView;
    private TextView titleView;
    private TextView submitView;
    private TextView cancelView;

    private String titleText;
    private String message;
    private String submitText;
    private String cancelText;



    /**
     * May be null; both buttons then act only on the dialog itself.
     */
    private ConfirmDialog.ConfirmListener listener;


    public ConfirmDialog2(Context context, int themeResId, String message, ConfirmDialog.ConfirmListener listener) {
        super(context, themeResId);
        this.message = message;
        this.listener = listener;
    }

    private void initViews() {
        contentView = findViewById(R.id.content);
        titleView = findViewById(R.id.title);
        submitView = findViewById(R.id.g_submit);
        submitView.setOnClickListener(this);
        cancelView = findViewById(R.id.g_cancel);
        cancelView.setOnClickListener(this);

        contentView.setText(message);
        // The button and title texts replace the layout's text only when non-empty; otherwise the
        // layout's own text stays.
        if (!TextUtils.isEmpty(submitText)) {
            submitView.setText(submitText);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelView.setText(cancelText);
        }
        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.g_cancel) {
            if (listener != null) {
                listener.onClick(this, false);
            }
            dismiss();
        } else if (id == R.id.g_submit) {
            if (listener != null) {
                listener.onClick(this, true);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initViews, because findViewById looks up views in
        // this layout.
        setContentView(R.layout.dialog_scan);
        setCanceledOnTouchOutside(false);
        initViews();
    }
}

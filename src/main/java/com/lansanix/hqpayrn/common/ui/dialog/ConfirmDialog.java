/*
 * Shows a two-button confirmation dialog whose content text and ConfirmListener come from the
 * constructor. The layout is set and the views are bound in onCreate, which runs when the dialog
 * is first shown. Both buttons go through onClick, which reports the user's choice to the listener
 * as a boolean.
 */
package com.lansanix.hqpayrn.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lansanix.hqpayrn.common.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {
    private ConfirmListener listener;
    private String contentText;
    private TextView titleView;
    private TextView contentView;
    private String titleText;
    private String submitText;
    private String cancelText;
    private TextView submitButton;
    private TextView cancelButton;

    public ConfirmDialog(Context context, int theme, String content, ConfirmListener listener) {
        super(context, theme);
        this.contentText = content;
        this.listener = listener;
    }

    private void bindViews() {
        contentView = (TextView) findViewById(R.id.content);
        titleView = (TextView) findViewById(R.id.title);
        submitButton = findViewById(R.id.g_submit);
        submitButton.setOnClickListener(this);
        cancelButton = findViewById(R.id.g_cancel);
        cancelButton.setOnClickListener(this);
        contentView.setText(contentText);
        // The button and title texts are applied only when they are non-empty; otherwise the
        // strings defined in the layout stay.
        if (!TextUtils.isEmpty(submitText)) submitButton.setText(submitText);
        if (!TextUtils.isEmpty(cancelText)) cancelButton.setText(cancelText);
        if (!TextUtils.isEmpty(titleText)) titleView.setText(titleText);

    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        // Cancel reports false and then always dismisses the dialog. Submit reports true but
        // leaves the dialog open, so the listener has to dismiss it through the Dialog it
        // receives.
        if (id == R.id.g_cancel) {
            if (listener != null) listener.onClick(this, false);
            ConfirmDialog.this.dismiss();
        } else if (id == R.id.g_submit) {
            if (listener != null) listener.onClick(this, true);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_commom);
        // Taps outside the window do not close the dialog.
        this.setCanceledOnTouchOutside(false);
        bindViews();
    }

    public interface ConfirmListener {
        public void onClick(Dialog dialog, boolean confirm);
    }
}

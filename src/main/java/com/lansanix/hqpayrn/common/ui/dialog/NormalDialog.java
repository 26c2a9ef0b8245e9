/*
 * A dialog with a title, a message and two buttons, whose texts, colours and click listeners are
 * set through setters after construction. The constructor inflates the layout, sizes the window
 * and wires both buttons, so every setter can be called as soon as the dialog exists. Either
 * button dismisses the dialog and then calls its DialogInterface.OnClickListener, if one is set.
 */
package com.lansanix.hqpayrn.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lansanix.hqpayrn.common.R;

public class NormalDialog extends Dialog {

    private TextView titleView;
    private TextView contentView;
    private TextView cancelView;
    private TextView sureView;

    private DialogInterface.OnClickListener cancelListener;
    private DialogInterface.OnClickListener sureListener;

    public NormalDialog(Context context) {
        this(context, R.style.dialog);
    }

    public NormalDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_normal);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The width is the screen width minus 32 dp; for example, 1080 px at density 3.0 gives
        // 1080 - 96 = 984 px.
        lp.width = context.getResources().getDisplayMetrics().widthPixels
                - (int) (32 * context.getResources().getDisplayMetrics().density);
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(false);

        titleView = findViewById(R.id.nd_title);
        contentView = findViewById(R.id.nd_content);
        cancelView = findViewById(R.id.nd_cancel);
        sureView = findViewById(R.id.nd_sure);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (null != cancelListener) {
                    // The which argument is 0 for both buttons, so a listener shared by both
                    // cannot tell them apart by it.
                    cancelListener.onClick(NormalDialog.this, 0);
                }
            }
        });

        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (null != sureListener) {
                    sureListener.onClick(NormalDialog.this, 0);
                }
            }
        });
    }

    public void hideCancel() {
        cancelView.setVisibility(View.GONE);
    }

    public void setCancelColor(int color) {
        cancelView.setTextColor(color);
    }

    /**
     * The id is a string resource; a null listener leaves the click as a plain dismiss.
     */
    public void setCancelButton(int id, DialogInterface.OnClickListener listener) {
        cancelView.setText(id);
        cancelListener = listener;
    }

    public void setContentId(int id) {
        contentView.setText(id);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    public void setSureColor(int color) {
        sureView.setTextColor(color);
    }

    public void setSureButton(int id, DialogInterface.OnClickListener listener) {
        sureView.setText(id);
        sureListener = listener;
    }

    /**
     * Writes into the layout's title view instead of the window title that Dialog uses.
     */
    @Override
    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }
}

/*
 * Shows a modal dialog with content text, an optional title and two buttons, and reports the
 * pressed button through OnCloseListener. The text setters only store values and return the dialog
 * for chaining. initView reads those values once from onCreate, so the setters must be called
 * before the dialog is first shown. The confirm button only notifies the listener and leaves
 * dismissal to it, whereas the cancel button notifies and then dismisses. With no listener,
 * confirm does nothing and cancel only dismisses.
 */
package com.lansanix.hqpayrn.presenter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lansanix.hqpayrn.R;

public class CommomDialogActivity extends Dialog implements View.OnClickListener{

    private Context mContext;
    private String content;//内容

    private String negativeName;//负面按钮名称
    private String positiveName;//正面按钮名称
    private String title;

    private TextView contentTxt;//内容文本
    private TextView submitTxt;//确定按钮
    private TextView cancelTxt;//取消按钮
    private TextView titleTxt;//标题

    /**
     * Set only by the four-argument constructor; the other constructors leave it null, so button
     * presses are not reported.
     */
    private OnCloseListener listener;

    public CommomDialogActivity(Context context) {
        super(context);
        this.mContext = context;
    }

    public CommomDialogActivity(Context context, int themeResId, String content) {
        super(context, themeResId);
        this.mContext = context;
        this.content = content;
    }

    public CommomDialogActivity(Context context, int themeResId, String content,
                                OnCloseListener listener) {
        super(context, themeResId);
        this.mContext = context;
        this.content = content;
        this.listener = listener;
    }

    protected CommomDialogActivity(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }

    private void initView() {
        contentTxt = (TextView)findViewById(R.id.content);
        titleTxt = (TextView) findViewById(R.id.title);
        submitTxt = (TextView)findViewById(R.id.submit);
        submitTxt.setOnClickListener(this);
        cancelTxt = (TextView)findViewById(R.id.cancel);
        cancelTxt.setOnClickListener(this);

        contentTxt.setText(content);
        // Null or empty names leave the button and title text defined in the layout.
        if(!TextUtils.isEmpty(positiveName)) {
            submitTxt.setText(positiveName);
        }
        if(!TextUtils.isEmpty(negativeName)) {
            cancelTxt.setText(negativeName);
        }
        if(!TextUtils.isEmpty(title)) {
            titleTxt.setText(title);
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Confirm does not dismiss, so the listener must close the dialog itself when confirm
            // is true.
            case R.id.submit:
                if(listener != null) {
                    listener.onClick(this,true);
                }
                break;
            case R.id.cancel:
                if(listener != null) {
                    listener.onClick(this,false);
                }
                this.dismiss();
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commom_dialog);

        // Touching outside the dialog does not close it, so the buttons are the intended way to
        // close it.
        setCanceledOnTouchOutside(false);
        initView();
    }

    public CommomDialogActivity setNegativeButton(String text) {
        this.negativeName = text;
        return this;
    }

    public CommomDialogActivity setPositiveButton(String text) {
        this.positiveName = text;
        return this;
    }

    /**
     * This String overload only stores text for the layout's title view and takes effect when the
     * view is created.
     */
    public CommomDialogActivity setTitle(String text){
        this.title = text;
        return this;
    }

    /**
     * confirm is true for the submit button and false for the cancel button.
     */
    public interface OnCloseListener{
        void onClick(Dialog dialog, boolean confirm);
    }
}

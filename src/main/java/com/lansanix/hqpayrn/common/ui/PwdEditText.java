/*
 * An EditText that takes only digits, shows them masked, stops at six characters, and passes its
 * full text to one optional listener after every edit.
 */
package com.lansanix.hqpayrn.common.ui;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Numeric password input of a fixed length (6 digits) that reports every change of its text.
 */
public class PwdEditText extends EditText {
    private static final int TEXT_LENGTH = 6;
    private OnTextChangeListener onTextChangeListener;

    /** Told the whole text after each change. */
    public interface OnTextChangeListener {
        void onTextChange(String text);
    }

    public PwdEditText(Context context) {
        // Delegates with null attributes, so both constructors share one setup.
        this(context, null);
    }

    public PwdEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // LengthFilter cuts longer input to six characters, so a pasted eight-digit string keeps
        // only its first six.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(TEXT_LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The listener may be unset; it also hears text set from code, and setting a new
                // listener replaces the old one.
                if (onTextChangeListener != null) {
                    onTextChangeListener.onTextChange(s.toString());
                }
            }
        });
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        this.onTextChangeListener = listener;
    }

    public int getTextLength() {
        // This is the same constant the filter uses, so callers can compare the reported text's
        // length against it.
        return TEXT_LENGTH;
    }
}

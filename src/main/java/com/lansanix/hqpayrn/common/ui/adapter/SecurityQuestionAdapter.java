/*
 * Fills a spinner-style ArrayAdapter with localized security question strings taken from one of
 * four fixed resource-id lists, chosen by the integer type given to the constructor. The
 * constructor turns every id into text once and adds it all, so the list does not change after
 * construction. getView then restyles the item shown in the closed spinner with a grey text color
 * and no left padding.
 */
package com.lansanix.hqpayrn.common.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lansanix.hqpayrn.base.ext.ToastExtKt;
import com.lansanix.hqpayrn.base.ext.ViewExtKt;
import com.lansanix.hqpayrn.base.util.ColorUtils;
import com.lansanix.hqpayrn.common.R;

/**
 * 安全问题选择适配器
 */
public final class SecurityQuestionAdapter extends ArrayAdapter<String> {

    private static final Integer[] QUESTION_RES_IDS = new Integer[]{
            R.string.register_security_question1,
            R.string.register_security_question2, R.string.register_security_question3, R.string.register_security_question4,
            R.string.register_security_question5, R.string.register_security_question6, R.string.register_security_question7,
            R.string.register_security_question8
    };

    /**
     * Holds the same eight questions as QUESTION_RES_IDS with a prompt string in front, so this
     * list has nine entries and position 0 is the prompt rather than a question. Types 2 and 3 use
     * the same layout with their own prompt.
     */
    private static final Integer[] QUESTIONS_TYPE_1 = new Integer[]{
            R.string.register_security_question_select1, QUESTION_RES_IDS[0],
            QUESTION_RES_IDS[1], QUESTION_RES_IDS[2], QUESTION_RES_IDS[3], QUESTION_RES_IDS[4], QUESTION_RES_IDS[5],
            QUESTION_RES_IDS[6], QUESTION_RES_IDS[7]
    };

    private static final Integer[] QUESTIONS_TYPE_2 = new Integer[]{
            R.string.register_security_question_select2, QUESTION_RES_IDS[0],
            QUESTION_RES_IDS[1], QUESTION_RES_IDS[2], QUESTION_RES_IDS[3], QUESTION_RES_IDS[4], QUESTION_RES_IDS[5],
            QUESTION_RES_IDS[6], QUESTION_RES_IDS[7]
    };


    private static final Integer[] QUESTIONS_TYPE_3 = new Integer[]{
            R.string.register_security_question_select3, QUESTION_RES_IDS[0],
            QUESTION_RES_IDS[1], QUESTION_RES_IDS[2], QUESTION_RES_IDS[3], QUESTION_RES_IDS[4], QUESTION_RES_IDS[5],
            QUESTION_RES_IDS[6], QUESTION_RES_IDS[7]
    };

    /*
        type 为 1、2、3 时列表首项为对应的选择提示，其他值只显示问题列表
     */
    public SecurityQuestionAdapter(Context context, int type) {
        // ArrayAdapter uses this one layout for both the closed view and the dropdown rows,
        // because no separate dropdown resource is set here.
        super(context, android.R.layout.simple_spinner_dropdown_item);
        final Integer[] array;
        switch (type) {
            case 1:
                array = QUESTIONS_TYPE_1;
                break;
            case 2:
                array = QUESTIONS_TYPE_2;
                break;
            case 3:
                array = QUESTIONS_TYPE_3;
                break;
            // Any type other than 1, 2 or 3, such as 0, gives only the eight questions, so
            // position 0 is then the first question.
            default:
                array = QUESTION_RES_IDS;
                break;
        }
        final int count = array.length;
        String[] str = new String[count];
        for (int i = 0; i < count; i++) {
            // Each resource id is turned into its string with ToastExtKt.getString and the current
            // context. Each string is fixed once it is added.
            str[i] = ToastExtKt.getString(array[i], context);
        }
        addAll(str);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // Only getView is overridden, so the color and padding change only the selected item shown
        // in the closed spinner, while the dropdown rows keep the layout's default look. If the
        // row is not a TextView, the recoloring is skipped but the padding is still cleared.
        final View v = super.getView(position, convertView, parent);
        if (v instanceof TextView) {
            ((TextView) v).setTextColor(ColorUtils.instance.getColor(getContext(), R.color.txt_color_666));
        }
        ViewExtKt.setPaddingLeft(v, 0);
        return v;
    }
}

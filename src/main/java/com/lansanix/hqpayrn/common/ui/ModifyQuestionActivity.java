/*
 * Reads the account type from the intent and fills three question spinners. On the button, it
 * checks that each spinner has moved past its first entry and that each answer is non-empty. It
 * then hands the request name, the intent's code and the three question-answer pairs to
 * SecurityQuestionPresenter. The reply arrives in onInfoLoaded, which closes the screen on success
 * or shows the error.
 */
package com.lansanix.hqpayrn.common.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.lansanix.hqpayrn.base.ext.ToastExtKt;
import com.lansanix.hqpayrn.base.ext.ViewExtKt;
import com.lansanix.hqpayrn.common.AppContext2;
import com.lansanix.hqpayrn.common.R;
import com.lansanix.hqpayrn.common.account.SecurityQuestionPresenter;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.contract.InfoView;
import com.lansanix.hqpayrn.common.ui.adapter.SecurityQuestionAdapter;
import com.lansanix.hqpayrn.common.util.Analytics;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Sets three new security questions and answers (modify type 3), with the one-time "code_key"
 * handed out by the verification screen; "is_merchant_key" picks the account type.
 */
public final class ModifyQuestionActivity extends MvpActivity<InfoView, SecurityQuestionPresenter> implements InfoView {
    public static final Companion Companion = new Companion();
    private boolean isMerchant;

    @Override
    public void initData(Bundle savedInstanceState) {
        // Kept in a field because both createPresenter and the submit click use it.
        isMerchant = getIntent().getBooleanExtra("is_merchant_key", false);
        setTitleRes(R.string.modify_question_title);
        setBackClickListener(new Function1<View, Unit>() {
            @Override
            public Unit invoke(View view) {
                finish();
                return Unit.INSTANCE;
            }
        });
        // Each spinner starts on its own prompt ("请选择密保问题一/二/三").
        ((Spinner) findViewById(R.id.mq_s1)).setAdapter(new SecurityQuestionAdapter(this, 1));
        ((Spinner) findViewById(R.id.mq_s2)).setAdapter(new SecurityQuestionAdapter(this, 2));
        ((Spinner) findViewById(R.id.mq_s3)).setAdapter(new SecurityQuestionAdapter(this, 3));
        ((Button) findViewById(R.id.mq_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkInput()) {
                    return;
                }
                // A null presenter drops the click silently.
                SecurityQuestionPresenter presenter = getPresenter();
                if (presenter != null) {
                    // The code is read from the intent at click time and is null if the launcher
                    // gave none; the request name depends on the merchant flag.
                    presenter.submitSecurityQuestions(
                            AppContext2.getInstance().getUser().getRequestName(isMerchant),
                            getIntent().getStringExtra("code_key"),
                            question(R.id.mq_s1), answer(R.id.mq_e1),
                            question(R.id.mq_s2), answer(R.id.mq_e2),
                            question(R.id.mq_s3), answer(R.id.mq_e3));
                }
            }
        });
    }

    /** Every spinner must be past its prompt and every answer filled. */
    private boolean checkInput() {
        int[] spinners = {R.id.mq_s1, R.id.mq_s2, R.id.mq_s3};
        for (int id : spinners) {
            // Position 0 is the prompt and -1 means nothing is selected, so both fail. The
            // spinners are checked first, so with a prompt left and an answer empty, only the
            // select hint appears.
            if (((Spinner) findViewById(id)).getSelectedItemPosition() <= 0) {
                ToastExtKt.toast$default(this, R.string.modify_question_select_hint, 0, 2, null);
                return false;
            }
        }
        int[] answers = {R.id.mq_e1, R.id.mq_e2, R.id.mq_e3};
        for (int id : answers) {
            if (ViewExtKt.isEmpty((EditText) findViewById(id), true)) {
                // The first empty answer stops the check; no toast is shown here for it.
                return false;
            }
        }
        return true;
    }

    private String question(int spinnerId) {
        // Sends the string form of whatever the adapter returns for the selected position.
        return String.valueOf(((Spinner) findViewById(spinnerId)).getSelectedItem());
    }

    private String answer(int editId) {
        return ViewExtKt.getString((EditText) findViewById(editId));
    }

    @Override
    public Integer getLayoutId() {
        return R.layout.activity_modify_question;
    }

    @Override
    public SecurityQuestionPresenter createPresenter() {
        // Runs after initData, so isMerchant already holds the intent's flag.
        return new SecurityQuestionPresenter(isMerchant);
    }

    /** Success closes this screen and posts event 6, which also closes the way-select screen. */
    @Override
    public void onInfoLoaded(BaseBean<String> result) {
        if (result.isSuccess()) {
            ToastExtKt.toast$default(this, R.string.modify_question_success, 0, 2, null);
            finish();
            Analytics.EventBus.post(6, "SUCCESS");
        } else {
            // On failure the screen stays open with the server's message, so the user can submit
            // again.
            ToastExtKt.toast$default(this, result.getErrorMsg(), 0, 2, null);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        /** A null context starts nothing. */
        public final void launch(Context context, String code, boolean isMerchant) {
            if (context != null) {
                // These extra keys match the ones read in initData and on submit.
                context.startActivity(new Intent(context, ModifyQuestionActivity.class)
                        .putExtra("code_key", code)
                        .putExtra("is_merchant_key", isMerchant));
            }
        }
    }
}

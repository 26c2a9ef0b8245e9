/*
 * Runs the last registration screen. Launcher.start puts the phone, user name and both passwords
 * into the Intent, and submit reads them back, checks the seven fields in INPUT_IDS and passes all
 * eleven values to RegisterPresenter.submitSimpleRegistration. The presenter answers through
 * onResult. On success it brings the login screen forward and finishes this one, and otherwise it
 * shows the error message.
 */
package com.lansanix.hqpayrn.person.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lansanix.hqpayrn.base.ext.ToastExtKt;
import com.lansanix.hqpayrn.base.ext.ViewExtKt;
import com.lansanix.hqpayrn.base.util.DateUtils;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.launcher.ActivityLauncher;
import com.lansanix.hqpayrn.common.ui.MvpActivity;
import com.lansanix.hqpayrn.person.R;
import com.lansanix.hqpayrn.person.callback.PersonResultCallback;
import com.lansanix.hqpayrn.person.paycode.RegisterPresenter;

import kotlin.Unit;

/** Registration step 3: email and three security questions, then POST simple registration; success returns to the login screen. */
public final class RegisterThreeActivity extends MvpActivity<PersonResultCallback, RegisterPresenter> implements PersonResultCallback {
    /**
     * Shared launcher, and the only way shown to fill the four extras that submit reads.
     */
    public static final Launcher companion = new Launcher();
    /**
     * Extra keys. Launcher.start writes them and submit reads them, so both sides must use these
     * same constants.
     */
    private static final String PHONE_KEY = "phone_key";
    private static final String USER_KEY = "user_key";
    private static final String LOGIN_PASS_KEY = "login_pass_key";
    private static final String PAY_PASS_KEY = "pay_pass_key";

    /**
     * Every field that submit requires to be non-empty, in the order it checks them, with the
     * email first.
     */
    private static final int[] INPUT_IDS = {R.id.register_email, R.id.register_q1, R.id.register_a1,
            R.id.register_q2, R.id.register_a2, R.id.register_q3, R.id.register_a3};

    @Override
    public Integer getLayoutId() {
        return R.layout.activity_register_three;
    }

    @Override
    public RegisterPresenter createPresenter() {
        return new RegisterPresenter();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitleRes(R.string.register_title);
        // The back action only finishes; the listener is a Kotlin function and must return
        // Unit.INSTANCE.
        setBackClickListener(v -> {
            finish();
            return Unit.INSTANCE;
        });
        ((EditText) findViewById(R.id.register_q1)).setHint(ToastExtKt.getFormattedString(R.string.register_question_hint, this, 1));
        ((EditText) findViewById(R.id.register_q2)).setHint(ToastExtKt.getFormattedString(R.string.register_question_hint, this, 2));
        ((EditText) findViewById(R.id.register_q3)).setHint(ToastExtKt.getFormattedString(R.string.register_question_hint, this, 3));
        ((EditText) findViewById(R.id.register_a1)).setHint(ToastExtKt.getFormattedString(R.string.register_answer_hint, this, 1));
        ((EditText) findViewById(R.id.register_a2)).setHint(ToastExtKt.getFormattedString(R.string.register_answer_hint, this, 2));
        ((EditText) findViewById(R.id.register_a3)).setHint(ToastExtKt.getFormattedString(R.string.register_answer_hint, this, 3));
        ((Button) findViewById(R.id.register_submit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Current text of the EditText with that id, read through ViewExtKt.getString.
     */
    private String text(int id) {
        return ViewExtKt.getString((EditText) findViewById(id));
    }

    private void submit() {
        // Stops at the first empty field with no message of its own here, so a single blank answer
        // holds back the whole request.
        for (int id : INPUT_IDS) {
            if (ViewExtKt.isEmpty((EditText) findViewById(id), true)) {
                return;
            }
        }
        // The email's form is checked only after every field is filled, so an empty email never
        // reaches isEmail.
        if (!DateUtils.isEmail(text(R.id.register_email))) {
            ToastExtKt.toast(this, R.string.register_email_error, 0);
            return;
        }
        RegisterPresenter presenter = getPresenter();
        if (presenter != null) {
            // Missing extras come back as null from getStringExtra and go to the presenter as they
            // are.
            Intent intent = getIntent();
            presenter.submitSimpleRegistration(intent.getStringExtra(PHONE_KEY), intent.getStringExtra(USER_KEY),
                    intent.getStringExtra(LOGIN_PASS_KEY), intent.getStringExtra(PAY_PASS_KEY),
                    text(R.id.register_email), text(R.id.register_q1), text(R.id.register_a1),
                    text(R.id.register_q2), text(R.id.register_a2), text(R.id.register_q3), text(R.id.register_a3));
        }
    }

    @Override
    public void onResult(BaseBean<String> result) {
        if (result.isSuccess()) {
            ToastExtKt.toast(this, R.string.register_success, 0);
            // Back to the login screen, closing the registration steps above it.
            new ActivityLauncher.Builder(this)
                    .setClassName("com.lansanix.hqpayrn.ui.LoginActivity")
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .build().launch();
            // This screen is also finished explicitly, so it closes even when no login screen lies
            // below it in the task.
            finish();
        } else {
            ToastExtKt.toast(this, result.getErrorMsg(), 0);
        }
    }

    public static final class Launcher {
        private Launcher() {
        }

        /** A null context starts nothing. */
        public final void start(Context context, String phone, String user, String loginPass, String payPass) {
            if (context != null) {
                // The four values travel as string extras, and submit reads them back under the
                // same keys.
                context.startActivity(new Intent(context, RegisterThreeActivity.class)
                        .putExtra(PHONE_KEY, phone)
                        .putExtra(USER_KEY, user)
                        .putExtra(LOGIN_PASS_KEY, loginPass)
                        .putExtra(PAY_PASS_KEY, payPass));
            }
        }
    }
}

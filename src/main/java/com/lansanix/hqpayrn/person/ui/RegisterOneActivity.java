/*
 * Runs the first registration screen. The get-code button hands a phone number accepted by
 * checkedPhone to PhoneCodePresenter.sendPhoneCaptcha, and the next button sends the phone and the
 * typed code to verifyPhoneCode, both with the same code type. The presenter answers through
 * getCodeResult, which starts a CountdownTimer on the get-code button, and verifyCodeResult, which
 * passes the phone number on to RegisterTwoActivity. The timer is disposed when it is replaced and
 * again in onDestroy.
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
import com.lansanix.hqpayrn.base.util.CountdownTimer;
import com.lansanix.hqpayrn.base.util.DateUtils;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.ui.MvpActivity;
import com.lansanix.hqpayrn.person.R;
import com.lansanix.hqpayrn.person.callback.PersonCodeVerifyCallback;
import com.lansanix.hqpayrn.person.paycode.PhoneCodePresenter;

import kotlin.Unit;

/** Registration step 1: the phone number gets an SMS code (PUT captcha/phone); a verified code opens RegisterTwoActivity. */
public final class RegisterOneActivity extends MvpActivity<PersonCodeVerifyCallback, PhoneCodePresenter> implements PersonCodeVerifyCallback {
    /**
     * Shared launcher instance; other screens start this one through Companion.start(context).
     */
    public static final Launcher Companion = new Launcher();
    /**
     * Sent with both the send and the verify request, so the two calls name the same code type.
     */
    private static final String CODE_TYPE = "CLIENT_REGISTER";

    private EditText phoneInput;
    private EditText codeInput;
    private CountdownTimer countDownTimer;

    @Override
    public Integer getLayoutId() {
        return R.layout.activity_register_one;
    }

    @Override
    public PhoneCodePresenter createPresenter() {
        return new PhoneCodePresenter();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitleRes(R.string.register_title);
        // The back action only finishes the screen; the listener is a Kotlin function, so it has
        // to return Unit.INSTANCE.
        setBackClickListener(v -> {
            finish();
            return Unit.INSTANCE;
        });
        phoneInput = findViewById(R.id.et1);
        codeInput = findViewById(R.id.et2);
        ((Button) findViewById(R.id.register_get_code)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null phone means checkedPhone rejected the input, so no request is sent.
                String phone = checkedPhone();
                PhoneCodePresenter presenter = getPresenter();
                // getPresenter may return null, and the click then does nothing rather than fail.
                if (phone != null && presenter != null) {
                    presenter.sendPhoneCaptcha(phone, CODE_TYPE);
                }
            }
        });
        ((Button) findViewById(R.id.register_next1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = checkedPhone();
                PhoneCodePresenter presenter = getPresenter();
                // Needs a valid phone and a non-empty code; the code text is read only after the
                // isEmpty check has passed.
                if (phone != null && !ViewExtKt.isEmpty(codeInput, true) && presenter != null) {
                    presenter.verifyPhoneCode(phone, ViewExtKt.getString(codeInput), CODE_TYPE);
                }
            }
        });
    }

    /** The typed phone number, or null (with a message) when it is missing or malformed. */
    private String checkedPhone() {
        if (ViewExtKt.isEmpty(phoneInput, true)) {
            return null;
        }
        String phone = ViewExtKt.getString(phoneInput);
        // DateUtils.isPhone decides which numbers are accepted; a rejected number shows
        // register_phone_error and yields null.
        if (!DateUtils.isPhone(phone)) {
            ToastExtKt.toast(this, R.string.register_phone_error, 0);
            return null;
        }
        return phone;
    }

    @Override
    public void getCodeResult(BaseBean<String> result) {
        if (result.isSuccess()) {
            // A previous countdown is disposed first, so a repeated successful send never leaves
            // two timers on one button.
            if (countDownTimer != null) {
                countDownTimer.dispose();
            }
            // The timer is built with 120, the button and the register_get_code text.
            countDownTimer = new CountdownTimer(120, (Button) findViewById(R.id.register_get_code),
                    ToastExtKt.getString(R.string.register_get_code, this));
            countDownTimer.start();
        } else {
            ToastExtKt.toast(this, result.getErrorMsg(), 0);
        }
    }

    @Override
    public void verifyCodeResult(BaseBean<String> result) {
        if (result.isSuccess()) {
            // The phone number is read from the field again at this point, so the current text of
            // the field is what gets passed on.
            RegisterTwoActivity.launcher.start(this, ViewExtKt.getString(phoneInput));
        } else {
            ToastExtKt.toast(this, result.getErrorMsg(), 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown is disposed together with the screen and the field is cleared.
        if (countDownTimer != null) {
            countDownTimer.dispose();
        }
        countDownTimer = null;
    }

    public static final class Launcher {
        private Launcher() {
        }

        /** A null context starts nothing. */
        public final void start(Context context) {
            if (context != null) {
                // No extras are added: step one starts with empty fields.
                context.startActivity(new Intent(context, RegisterOneActivity.class));
            }
        }
    }
}

/*
 * An alternative code-verification step that works from an account name passed in as the name_key
 * extra. The get-code button asks RegistrationCodePresenter to send a captcha for that name, and
 * the next button verifies the code typed in et1. getCodeResult then either starts a 120-second
 * countdown or toasts the error. verifyCodeResult opens FindPassThreeActivity with the name and
 * the same code. Both buttons and the success path need name_key and throw NullPointerException
 * without it.
 */
package com.lansanix.hqpayrn.person.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lansanix.hqpayrn.base.ext.ToastExtKt;
import com.lansanix.hqpayrn.base.ext.ViewExtKt;
import com.lansanix.hqpayrn.base.util.CountdownTimer;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.ui.MvpActivity;
import com.lansanix.hqpayrn.person.R;
import com.lansanix.hqpayrn.person.callback.PersonCodeCallback;
import com.lansanix.hqpayrn.person.paycode.RegistrationCodePresenter;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.HashMap;

public final class FindPassTwoActivity extends MvpActivity<PersonCodeCallback,RegistrationCodePresenter> implements PersonCodeCallback {

    /**
     * The countdown on the get-code button, or null when none runs.
     */
    private CountdownTimer countDownTimer;


    /**
     * Disposes any earlier timer before creating the new one, so repeated successful sends never
     * stack timers on the button.
     */
    private void startCountDown(long seconds) {
        cancelCountDown();
        Button register_get_code = (Button) findCachedView(R.id.register_get_code);
        countDownTimer = new CountdownTimer(seconds, register_get_code, ToastExtKt.getString(R.string.register_get_code, this));
        CountdownTimer countdownTimer = countDownTimer;
        if (countdownTimer != null) {
            countdownTimer.start();
        }
    }

    private void cancelCountDown() {
        CountdownTimer countdownTimer = countDownTimer;
        if (countdownTimer != null) {
            countdownTimer.dispose();
        }
        countDownTimer = null;
    }

    /**
     * Checks that et1, whose text is sent as the verification code, is non-empty.
     */
    private boolean isPhoneFilled() {
        EditText et1 = (EditText) findCachedView(R.id.et1);
        return !ViewExtKt.isEmpty(et1, true);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        //返回按钮的点击监听
        setBackClickListener(new Function1<View, Unit>() {
            @Override
            public Unit invoke(View view) {
                finish();
                return Unit.INSTANCE;
            }
        });

        ((Button) findCachedView(R.id.register_get_code)).setOnClickListener(new View.OnClickListener() {
            // No field is checked before sending. The captcha request uses the name from name_key
            // and the CLIENT_SECURITY_PWTCVALID type.
            @Override
            public final void onClick(View v) {
                RegistrationCodePresenter presenter = getPresenter();
                if(presenter!=null) {
                    String name = getIntent().getStringExtra("name_key");
                    if (name == null) {
                        throw new NullPointerException();
                    }
                    presenter.sendCaptcha(name, "CLIENT_SECURITY_PWTCVALID");
                }
            }
        });

        ((Button) findCachedView(R.id.find_tow_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // An empty code field makes the next button do nothing.
                if (isPhoneFilled()) {
                    RegistrationCodePresenter presenter = getPresenter();
                    if(presenter!=null) {
                        String name = getIntent().getStringExtra("name_key");
                        if (name == null) {
                            throw new NullPointerException();
                        } else {
                            EditText et1 = (EditText) findCachedView(R.id.et1);
                            // Verifies the et1 code against the same name and type that the
                            // captcha request used.
                            presenter.verifyCode(name,"CLIENT_SECURITY_PWTCVALID", ViewExtKt.getString(et1));
                        }
                    }
                }
            }
        });

    }

    @Override
    public Integer getLayoutId() {
        return R.layout.activity_find_pass_two;
    }

    private HashMap viewCache;

    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View viewCache = (View) this.viewCache.get(id);
        if (viewCache == null) {
            viewCache = this.findViewById(id);
            this.viewCache.put(id, viewCache);
        }
        return viewCache;
    }
    @Override
    public RegistrationCodePresenter createPresenter() {
        return new RegistrationCodePresenter();
    }

    @Override
    public void getCodeResult(BaseBean<String> result) {
        if (result.isSuccess()) {
            // On success, passes 120 as the seconds argument.
            startCountDown(120);
        } else {
            ToastExtKt.toast(this, result.getErrorMsg(), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void verifyCodeResult(BaseBean<String> result) {
        if (result.isSuccess()) {
            FindPassThreeActivity.Launcher launcher = FindPassThreeActivity.Companion;
            String name = getIntent().getStringExtra("name_key");
            if (name == null) {
                throw new NullPointerException();
            } else {
                EditText et1 = (EditText) findCachedView(R.id.et1);

                // The code is re-read from et1 when the reply arrives, so this forwards whatever
                // the field holds at that moment.
                launcher.start(this, name, ViewExtKt.getString(et1));
            }
        } else {
            ToastExtKt.toast(this, result.getErrorMsg(), Toast.LENGTH_SHORT);
        }
    }
    @Override
    protected void onDestroy() {
        // Disposes any running countdown when the screen is destroyed.
        super.onDestroy();
        cancelCountDown();
    }
}

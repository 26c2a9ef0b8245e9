/*
 * First step of password recovery. The user types a phone number in et1 and requests a code, then
 * types the code in et2 and taps next. Both requests go to AccountVerifyPresenter, which answers
 * through getCodeResult and verifyCodeResult. A successful send starts a countdown on the get-code
 * button. A successful verify opens FindPassThreeActivity with the value cached in CacheStore
 * under name_key_y and the typed code. Apart from the view cache, the countdown timer is the only
 * mutable state; it is disposed on restart and on destroy.
 */
package com.lansanix.hqpayrn.person.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lansanix.hqpayrn.base.ext.ToastExtKt;
import com.lansanix.hqpayrn.base.ext.ViewExtKt;
import com.lansanix.hqpayrn.base.util.CountdownTimer;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.util.CacheStore;
import com.lansanix.hqpayrn.common.ui.MvpActivity;
import com.lansanix.hqpayrn.person.R;
import com.lansanix.hqpayrn.person.callback.UserCallback;
import com.lansanix.hqpayrn.person.paycode.AccountVerifyPresenter;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.HashMap;

public final class FindPassOneActivity extends MvpActivity<UserCallback, AccountVerifyPresenter> implements UserCallback {

    /**
     * The running countdown on the get-code button, or null when none runs. startCountDown and
     * cancelCountDown keep at most one alive.
     */
    private CountdownTimer countDownTimer;

    private void startCountDown(long seconds) {
        // The previous timer is disposed first, so a second successful send restarts the countdown
        // instead of leaving two timers driving the same button.
        cancelCountDown();
        Button register_get_code = (Button) findCachedView(R.id.register_get_code);
        // The timer is given the get-code button and the register_get_code label text.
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
        // The field is cleared even when it was already null, so calling this twice is harmless.
        countDownTimer = null;
    }

    private boolean isPhoneFilled() {
        EditText et1 = (EditText) findCachedView(R.id.et1);
        // True when et1 has text according to ViewExtKt.isEmpty with its flag set. It gates the
        // send-code request.
        return !ViewExtKt.isEmpty(et1, true);
    }

    private boolean isCodeFilled() {
        EditText et2 = (EditText) findCachedView(R.id.et2);
        return !ViewExtKt.isEmpty(et2, true);
    }

    /**
     * Styles the title bar, wires the back, get-code and next buttons, then prefills et1 from the
     * phone_key extra.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        //设置头部背景颜色
        setTitleBarBackground(Color.parseColor("#3479C9"));
        //返回按钮背景颜色
        tintBackButton(Color.WHITE);
        //头部title字体颜色
        setTitleTextColor(Color.WHITE);
        //设置头部标题
        setTitleText("身份验证");
        //返回按钮的点击监听
        setBackClickListener(new Function1<View, Unit>() {
            @Override
            public Unit invoke(View view) {
                finish();
                return Unit.INSTANCE;
            }
        });

        //获取验证码点击事件
        ((Button) findCachedView(R.id.register_get_code)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // With an empty phone field the click does nothing and shows no message.
                if (isPhoneFilled()) {
                    AccountVerifyPresenter presenter = getPresenter();
                    // If there is no presenter yet, the click is ignored.
                    if (presenter != null) {
                        EditText et1 = (EditText) findCachedView(R.id.et1);
                        presenter.checkAndSendCode(ViewExtKt.getString(et1));
                    }
                }
            }
        });

        //下一步点击事件
        ((Button) findCachedView(R.id.find_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Only the code field is checked here, and the phone in et1 is not passed to
                // verification.
                if (isCodeFilled()) {
                    Log.i("name_key_y", CacheStore.getInstance().getString("name_key_y")+"////"+ViewExtKt.getString((EditText) findCachedView(R.id.et1)));
                    AccountVerifyPresenter presenter = getPresenter();
                    if (presenter != null) {
                        // Verification uses the value cached under name_key_y, not the typed
                        // phone. It is sent with the CLIENT_SECURITY_PWTCVALID type and the code
                        // from et2.
                        String string = CacheStore.getInstance().getString("name_key_y");
                        EditText et2 = (EditText) findCachedView(R.id.et2);
                        presenter.verifyResetCode(string,"CLIENT_SECURITY_PWTCVALID", ViewExtKt.getString(et2));
                    }
                }
            }
        });

        ((EditText)findCachedView(R.id.et1)).setText(getIntent().getStringExtra("phone_key"));

        // Puts the cursor after the prefilled phone so that typing appends to it. A missing
        // phone_key extra leaves the field empty.
        EditText et1 = (EditText) findCachedView(R.id.et1);
        ViewExtKt.moveCursorToEnd(et1);
    }

    @Override
    public Integer getLayoutId() {
        return R.layout.activity_find_pass_one;
    }


    public static final class Launcher {
        /**
         * Does nothing when context is null. The phone becomes the phone_key extra that initData
         * reads.
         */
        public final void start(Context context, String phone) {
           if(context!= null){
               context.startActivity(new Intent(context, FindPassOneActivity.class)
                       .putExtra("phone_key", phone));
           }
        }

        private Launcher() {
        }
    }

    /**
     * A single shared launcher, used as FindPassOneActivity.Companion.start(context, phone).
     */
    public static final FindPassOneActivity.Launcher Companion = new FindPassOneActivity.Launcher();

    private HashMap viewCache;

    /**
     * Lazily creates the id-to-view map and remembers each findViewById result. A lookup that
     * found nothing stores null, so the next call searches again.
     */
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
    public void getCodeResult(BaseBean<String> result) {
        if (result.isSuccess()) {
            // On success, passes 120 as the seconds argument, which locks the get-code button into
            // a fresh countdown.
            startCountDown(120);
        } else {
            // On failure, shows the result's error message as a short toast and starts no
            // countdown.
            ToastExtKt.toast(this, result.getErrorMsg(), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void verifyCodeResult(BaseBean<String> result) {
        if (result.isSuccess()) {
            FindPassThreeActivity.Launcher launcher = FindPassThreeActivity.Companion;
            String string = CacheStore.getInstance().getString("name_key_y");
            EditText et2 = (EditText) findCachedView(R.id.et2);

            // The code is read from et2 again when the reply arrives, so an edit made after
            // tapping next changes what is forwarded.
            launcher.start(this, string, ViewExtKt.getString(et2));
        } else {
            ToastExtKt.toast(this, result.getErrorMsg(), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public AccountVerifyPresenter createPresenter() {
        return new AccountVerifyPresenter();
    }

    /**
     * Required by UserCallback; this screen ignores it.
     */
    @Override
    public void userResult(String  name) {
    }

    @Override
    protected void onDestroy() {
        // Disposes any running countdown before the activity is torn down.
        cancelCountDown();
        super.onDestroy();
    }
}

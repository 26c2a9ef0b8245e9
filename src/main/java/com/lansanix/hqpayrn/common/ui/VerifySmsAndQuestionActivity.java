/*
 * Runs a screen where the user types a received code plus answers to up to three security
 * questions before continuing into a modify flow. When the view is ready, SecurityPresenter is
 * asked for the user's questions, and onJsonLoaded shows each non-empty one in its label. One
 * button requests a code and starts a 120-second countdown on success. The other submits the code
 * and three answers; a successful reply passes the returned "code" to
 * ModifyWaySelectActivity.launcher.openVerify. merchantMode, read from the launch intent, selects
 * the request name, the action key and the answer map keys on every request.
 */
package com.lansanix.hqpayrn.common.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lansanix.hqpayrn.base.ext.ToastExtKt;
import com.lansanix.hqpayrn.base.ext.ViewExtKt;
import com.lansanix.hqpayrn.base.util.CountdownTimer;
import com.lansanix.hqpayrn.common.AppContext2;
import com.lansanix.hqpayrn.common.R;
import com.lansanix.hqpayrn.common.account.SecurityPresenter;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.contract.CombinedView;
import com.lansanix.hqpayrn.common.model.OrderType;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class VerifySmsAndQuestionActivity extends MvpActivity<CombinedView, SecurityPresenter> implements CombinedView {

    /**
     * Passed unchanged to the title lookup and to openVerify; it is 0 when the intent has no
     * "modify_key" extra.
     */
    private int modifyKey;
    /**
     * Null until a code request succeeds, and null again after cancelCountdown, so every use
     * checks it first.
     */
    private CountdownTimer countDownTimer;

    /**
     * False by default. Unlike the ID card screen, it also changes the request name and the action
     * key sent here.
     */
    private boolean merchantMode;

    @Override
    public void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();

        merchantMode = intent.getBooleanExtra("is_merchant_key", false);
        modifyKey = intent.getIntExtra("modify_key", 0);

        // setTitleRes is skipped when the lookup gives null for this key.
        Number titleResId = ModifyWaySelectActivity.launcher.getTitleResId(this.modifyKey);
        if (titleResId != null) {
            setTitleRes(titleResId.intValue());
        }

        setBackClickListener(new Function1<View, Unit>() {
            @Override
            public Unit invoke(View view) {
                finish();
                return Unit.INSTANCE;
            }
        });
        ((Button) getCachedView(R.id.msq_b1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SecurityPresenter presenter = getPresenter();
                if (presenter != null) {
                    // Both arguments follow merchantMode. For example, true sends
                    // getRequestName(true) with "MERCHANT_SECURITY_PPQSTCVALID", and false sends
                    // the client key. Nothing is sent while the presenter is null.
                    presenter.onPayAction(
                            AppContext2.getInstance().getUser().getRequestName(merchantMode),
                            merchantMode ? "MERCHANT_SECURITY_PPQSTCVALID" : "CLIENT_SECURITY_PPQSTCVALID"
                    );
                }
            }
        });
        ((Button) getCachedView(R.id.msq_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isInputValid()) {
                    SecurityPresenter presenter = getPresenter();
                    if (presenter != null) {
                        // The code field goes as its own argument. msq_e1, msq_e2 and msq_e3 fill
                        // the answer map in order. Merchant requests name the answers a1 to a3,
                        // client requests answer1 to answer3. The action key is chosen the same
                        // way as for the code request.
                        presenter.onPayActionDetail(
                                AppContext2.getInstance().getUser().getRequestName(merchantMode),
                                OrderType.TAQ,
                                ViewExtKt.getString((EditText) getCachedView(R.id.msq_e0)),
                                merchantMode ? "MERCHANT_SECURITY_PPQSTCVALID" : "CLIENT_SECURITY_PPQSTCVALID",
                                merchantMode ?
                                        MapsKt.hashMapOf(
                                                new Pair<>("a1", ViewExtKt.getString((EditText) getCachedView(R.id.msq_e1))),
                                                new Pair<>("a2", ViewExtKt.getString((EditText) getCachedView(R.id.msq_e2))),
                                                new Pair<>("a3", ViewExtKt.getString((EditText) getCachedView(R.id.msq_e3)))
                                        ) :
                                        MapsKt.hashMapOf(
                                                new Pair<>("answer1", ViewExtKt.getString((EditText) getCachedView(R.id.msq_e1))),
                                                new Pair<>("answer2", ViewExtKt.getString((EditText) getCachedView(R.id.msq_e2))),
                                                new Pair<>("answer3", ViewExtKt.getString((EditText) getCachedView(R.id.msq_e3)))
                                        )
                        );
                    }
                }
            }
        });
    }

    @Override
    public Integer getLayoutId() {
        return R.layout.activity_verify_sms_question;
    }

    @Override
    public void onJsonLoaded(BaseBean<JsonObject> result) {
        if (result.isSuccess()) {
            JsonObject content = result.getContent();
            if (content != null) {
                // A missing question falls back to an empty string, so it is skipped below like an
                // empty one instead of failing on getAsString.
                String question1 = "";
                JsonElement str1 = content.get("question1");
                String checkNotNull1 = str1 == null ? question1 : str1.getAsString();
                String question2 = "";
                JsonElement str2 = content.get("question2");
                String checkNotNull2 = str2 == null ? question2 : str2.getAsString();
                String question3 = "";
                JsonElement str3 = content.get("question3");
                String checkNotNull3 = str3 == null ? question3 : str3.getAsString();

                // This method only shows labels, never hides them. A missing or empty question
                // leaves its label as the layout set it, and a failed reply changes nothing.
                if (!TextUtils.isEmpty(checkNotNull1)) {
                    TextView msq_t1 = (TextView) getCachedView(R.id.msq_t1);
                    msq_t1.setText(checkNotNull1);
                    TextView textView1 = (TextView) getCachedView(R.id.msq_t1);
                    textView1.setVisibility(View.VISIBLE);
                }

                if (!TextUtils.isEmpty(checkNotNull2)) {
                    TextView msq_t2 = (TextView) getCachedView(R.id.msq_t2);
                    msq_t2.setText(checkNotNull2);
                    TextView textView2 = (TextView) getCachedView(R.id.msq_t2);
                    textView2.setVisibility(View.VISIBLE);
                }
                if (!TextUtils.isEmpty(checkNotNull3)) {
                    TextView msq_t3 = (TextView) getCachedView(R.id.msq_t3);
                    msq_t3.setText(checkNotNull3);
                    TextView textView3 = (TextView) getCachedView(R.id.msq_t3);
                    textView3.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onDataLoaded(BaseBean<JsonObject> result) {
        // The countdown is reset on every reply, before success is checked.
        if (countDownTimer != null) {
            countDownTimer.reset();
        }
        if (result.isSuccess()) {
            JsonObject content = result.getContent();
            if (content != null) {
                // The reply's "code" value is forwarded with the modify key and merchant flag; a
                // success with null content does nothing.
                ModifyWaySelectActivity.launcher.openVerify(this, modifyKey, content.get("code").getAsString(), merchantMode);
            }
        } else {
            ToastExtKt.toast$default(this, result.getErrorMsg(), 0, 2, null);
        }
    }

    @Override
    public void onStringData(BaseBean<String> result) {
        if (result.isSuccess()) {
            // Replaces any earlier timer, because startCountdown cancels first.
            startCountdown(120L);
        } else {
            ToastExtKt.toast$default(this, result.getErrorMsg(), 0, 2, null);
        }
    }

    /**
     * All four fields must be non-empty, checked in order from msq_e0 to msq_e3. There is no
     * format check and no toast, so a blank field just silently stops the submission.
     */
    private final boolean isInputValid() {
        if (ViewExtKt.isEmpty((EditText) getCachedView(R.id.msq_e0), true)) {
            return false;
        }
        if (ViewExtKt.isEmpty((EditText) getCachedView(R.id.msq_e1), true)) {
            return false;
        }

        if (ViewExtKt.isEmpty((EditText) getCachedView(R.id.msq_e2), true)) {
            return false;
        }

        if (ViewExtKt.isEmpty((EditText) getCachedView(R.id.msq_e3), true)) {
            return false;
        }
        return true;
    }

    private HashMap viewCache;


    /**
     * Calls findViewById once per id and keeps the result. A null result is stored but reads back
     * as null, so that id is looked up again on the next call.
     */
    public View getCachedView(int i) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    public boolean shouldHandle(Object key) {
        // Returns false only for "getQuestions"; every other key, "verifyInfo" included, gets
        // true.
        return !Intrinsics.areEqual("getQuestions", key);
    }


    /**
     * Disposes the old timer before dropping the reference, so a replaced timer is never just
     * abandoned.
     */
    private void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.dispose();
        }
        countDownTimer = null;
    }

    private void startCountdown(long seconds) {
        cancelCountdown();
        // The timer is bound to the code request button and given the register_get_code text.
        CountdownTimer countdownTimer = new CountdownTimer(seconds, (Button) getCachedView(R.id.msq_b1),
                ToastExtKt.getString(R.string.register_get_code, this));
        countDownTimer = countdownTimer;
        if (countDownTimer != null) {
            countDownTimer.start();
        }
    }


    @Override
    public SecurityPresenter createPresenter() {
        return new SecurityPresenter(merchantMode);
    }

    @Override
    public void onViewReady() {
        // Runs after the base setup. It asks for the questions with the same merchant-dependent
        // request name used by both button actions, and onJsonLoaded fills in the labels.
        super.onViewReady();
        SecurityPresenter presenter = getPresenter();
        if (presenter != null) {
            presenter.requestQuestionsByName(
                    AppContext2.getInstance().getUser().getRequestName(merchantMode)
            );
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown together with the screen.
        cancelCountdown();
    }

    @Override
    public void showError(String code, Object key) {
        super.showError(code, key);
        // Only errors keyed "verifyInfo" reset a running countdown; other keys get just the base
        // handling.
        if (Intrinsics.areEqual("verifyInfo", key) && countDownTimer != null) {
            countDownTimer.reset();
        }
    }

    public static final class Starter {
        private Starter() {
        }

        /**
         * A null context starts nothing. The extra names here must match the keys read in
         * initData.
         */
        public final void start(Context context, int modifyKey, boolean isMerchant) {
            if (context != null) {
                Intent extra = new Intent(context, VerifySmsAndQuestionActivity.class)
                        .putExtra("modify_key", modifyKey)
                        .putExtra("is_merchant_key", isMerchant);
                context.startActivity(extra);
            }
        }

    }

    /**
     * The single Starter instance, the only one, since its constructor is private.
     */
    public static final Starter Companion = new Starter();
}

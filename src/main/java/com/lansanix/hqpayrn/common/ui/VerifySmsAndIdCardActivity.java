/*
 * Runs a screen where the user types a received code and an identity card number before continuing
 * into a modify flow. initData reads the modify key and merchant flag from the launch intent. It
 * then wires one button to request a code and another to submit both fields through DualPresenter.
 * A successful request starts a 120-second countdown on the request button. A successful
 * submission passes the returned "code" to ModifyWaySelectActivity.launcher.openVerify. The
 * countdown is the shared state: each new request replaces it, and destroying the activity
 * disposes it.
 */
package com.lansanix.hqpayrn.common.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.lansanix.hqpayrn.base.ext.ToastExtKt;
import com.lansanix.hqpayrn.base.ext.ViewExtKt;
import com.lansanix.hqpayrn.base.util.CountdownTimer;
import com.lansanix.hqpayrn.base.util.DateUtils;
import com.lansanix.hqpayrn.common.AppContext2;
import com.lansanix.hqpayrn.common.R;
import com.lansanix.hqpayrn.common.account.DualPresenter;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.contract.StringDataView;
import com.lansanix.hqpayrn.common.model.OrderType;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class VerifySmsAndIdCardActivity extends MvpActivity<StringDataView, DualPresenter> implements StringDataView {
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
     * Read from "is_merchant_key" and false by default; here it reaches the presenter and
     * openVerify, while both action keys stay "CLIENT_SECURITY_PPCDTCVALID".
     */
    private boolean merchantMode;

    @Override
    public void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();

        modifyKey = intent.getIntExtra("modify_key", 0);
        merchantMode = intent.getBooleanExtra("is_merchant_key", false);

        // setTitleRes is skipped when the lookup gives null for this key.
        Number titleResId = ModifyWaySelectActivity.launcher.getTitleResId(modifyKey);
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
        ((Button) getCachedView(R.id.mci_b1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the user's register name with the action key; nothing is sent while the
                // presenter is null.
                DualPresenter presenter = getPresenter();
                if (presenter != null) {
                    presenter.onPayAction(
                            AppContext2.getInstance().getUser().getRegisterName(),
                            "CLIENT_SECURITY_PPCDTCVALID"
                    );
                }
            }
        });
        ((Button) getCachedView(R.id.mci_b3)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent unless isInputValid passes. The first field goes as its own
                // argument, and the ID number goes in an extra map under "idCard".
                if (isInputValid()) {
                    DualPresenter presenter = getPresenter();
                    if (presenter != null) {
                        presenter.onPayActionDetail(
                                AppContext2.getInstance().getUser().getRegisterName(),
                                OrderType.TAC,
                                ViewExtKt.getString((EditText) getCachedView(R.id.mci_e1)),
                                "CLIENT_SECURITY_PPCDTCVALID",
                                MapsKt.hashMapOf(new Pair<>("idCard",
                                        ViewExtKt.getString((EditText) getCachedView(R.id.mci_e2))))
                        );
                    }
                }
            }
        });
    }

    @Override
    public Integer getLayoutId() {
        return R.layout.activity_verify_sms_idcard;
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
     * An empty field fails silently. An ID number rejected by DateUtils.isIdCard fails with a
     * toast. Because the empty checks short-circuit, the format check runs only when both fields
     * are filled.
     */
    private final boolean isInputValid() {
        if (ViewExtKt.isEmpty((EditText) getCachedView(R.id.mci_e1), true)) {
            return false;
        }
        if (ViewExtKt.isEmpty((EditText) getCachedView(R.id.mci_e2), true)) {
            return false;
        }

        if (!DateUtils.isIdCard(ViewExtKt.getString((EditText) getCachedView(R.id.mci_e2)))) {
            ToastExtKt.toast$default(this, R.string.add_bink_idCard_hint1, 0, 2, null);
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
        CountdownTimer countdownTimer = new CountdownTimer(seconds, (Button) getCachedView(R.id.mci_b1),
                ToastExtKt.getString(R.string.register_get_code, this));
        countDownTimer = countdownTimer;
        if (countDownTimer != null) {
            countDownTimer.start();
        }
    }


    @Override
    public DualPresenter createPresenter() {
        return new DualPresenter(merchantMode);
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
                Intent extra = new Intent(context, VerifySmsAndIdCardActivity.class)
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

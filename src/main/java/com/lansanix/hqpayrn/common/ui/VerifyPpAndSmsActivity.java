/*
 * Verifies the user with an SMS code plus the six-digit payment password before a modification
 * flow continues, using DualPresenter both to request the code and to check it. The mci_b1 button
 * asks for a code with an order-type string chosen by isMerchant, and a successful onStringData
 * starts a countdown on that button, which onDataLoaded and showError with tag verifyInfo reset
 * and onDestroy disposes. The mci_b3 button submits the code from mci_e1 and the password from
 * mci_e2 under OrderType.PAT. A successful onDataLoaded passes the returned code to
 * ModifyWaySelectActivity.launcher.openVerify with the same modify type and merchant flag.
 */
package com.lansanix.hqpayrn.common.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.lansanix.hqpayrn.base.ext.ToastExtKt;
import com.lansanix.hqpayrn.base.ext.ViewExtKt;
import com.lansanix.hqpayrn.base.util.CountdownTimer;
import com.lansanix.hqpayrn.common.R;
import com.lansanix.hqpayrn.common.account.DualPresenter;
import com.lansanix.hqpayrn.common.AppContext2;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.contract.StringDataView;
import com.lansanix.hqpayrn.common.model.OrderType;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

/**
 * 旧密码认证 界面(支付密码)
 */
public final class VerifyPpAndSmsActivity extends MvpActivity<StringDataView, DualPresenter> implements StringDataView {
    public static final Companion Companion = new Companion();

    @Override
    public void initData(Bundle savedInstanceState) {
        // When the extras are absent this falls back to modify type 0 and a non-merchant user.
        modifyType = getIntent().getIntExtra("modify_key", 0);
        isMerchant = getIntent().getBooleanExtra("is_merchant_key", false);
        // A null title id leaves the current title unchanged.
        Number value = ModifyWaySelectActivity.launcher.getTitleResId(modifyType);
        if (value != null) {
            setTitleRes(value.intValue());
        }
        setBackClickListener(new Function1<View, Unit>() {
            @Override
            public Unit invoke(View view) {
                finish();
                return Unit.INSTANCE;
            }
        });

        ((EditText) getViewById(R.id.mci_e2)).setHint(ToastExtKt.getString(R.string.modify_lp_hint2, VerifyPpAndSmsActivity.this));
        ((EditText) getViewById(R.id.mci_e2)).setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The password field takes digits only, masked, at most 6 characters.
        ViewExtKt.setMaxLength((EditText) getViewById(R.id.mci_e2), 6);
        ((Button) getViewById(R.id.mci_b1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Requesting a code needs no input; the type string is
                // MERCHANT_SECURITY_PPPPTCVALID for merchants and CLIENT_SECURITY_PPPPTCVALID
                // otherwise, the same value later sent as type on submit.
                DualPresenter presenter = getPresenter();
                if (presenter != null) {
                    String uid = AppContext2.getInstance().getUser().getRequestName(isMerchant);
                    String orderType = isMerchant ? "MERCHANT_SECURITY_PPPPTCVALID" : "CLIENT_SECURITY_PPPPTCVALID";
                    presenter.onPayAction(uid, orderType);
                }
            }
        });
        ((Button) getViewById(R.id.mci_b3)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {

                // Both the code and the password must be non-empty before anything is sent.
                if (!checkInputFields()) {
                    return;
                }
                DualPresenter presenter = getPresenter();
                if (presenter != null) {
                    String uid = AppContext2.getInstance().getUser().getRequestName(isMerchant);
                    OrderType orderType = OrderType.PAT;
                    String code = ViewExtKt.getString((EditText) getViewById(R.id.mci_e1));
                    String type = isMerchant ? "MERCHANT_SECURITY_PPPPTCVALID" : "CLIENT_SECURITY_PPPPTCVALID";

                    HashMap<String, String> params;
                    // Only the password key differs, password for merchants and paymentPassword
                    // for others; the SMS code travels as its own argument, not in the map.
                    if (isMerchant) {
                        Pair<String, String>[] paramsPair = new Pair[1];
                        String password = ViewExtKt.getString((EditText) getViewById(R.id.mci_e2));
                        Pair<String, String> pair = new Pair<>("password", password);
                        paramsPair[0] = pair;
                        params = MapsKt.hashMapOf(paramsPair);
                    } else {
                        Pair<String, String>[] paramsPair = new Pair[1];
                        String password = ViewExtKt.getString((EditText) getViewById(R.id.mci_e2));
                        Pair<String, String> pair = new Pair<>("paymentPassword", password);
                        paramsPair[0] = pair;
                        params = MapsKt.hashMapOf(paramsPair);
                    }
                    presenter.onPayActionDetail(uid, orderType, code, type, params);
                }
            }
        });
    }

    /**
     * Checks mci_e1 then mci_e2 and returns false at the first one isEmpty reports as empty.
     */
    private boolean checkInputFields() {
        if (ViewExtKt.isEmpty((EditText) getViewById(R.id.mci_e1), true)) {
            return false;
        }
        if (ViewExtKt.isEmpty((EditText) getViewById(R.id.mci_e2), true)) {
            return false;
        }
        return true;
    }

    @Override
    public Integer getLayoutId() {
        return R.layout.activity_verify_sms_idcard;
    }

    @Override
    public void onDataLoaded(BaseBean<JsonObject> result) {
        // The countdown is reset on every result, success or failure, before the result is
        // inspected.
        if (countDownTimer != null) {
            countDownTimer.reset();
        }
        // Success with content opens the next step with the returned code, success with null
        // content does nothing, and failure shows the error as a toast.
        if (result.isSuccess()) {
            JsonObject it = result.getContent();
            if (it != null) {
                ModifyWaySelectActivity.launcher.openVerify(VerifyPpAndSmsActivity.this, modifyType, it.get("code").getAsString(), isMerchant);
            }
        } else {
            ToastExtKt.toast$default(VerifyPpAndSmsActivity.this, result.getErrorMsg(), 0, 2, null);
        }
    }

    /**
     * Disposes any existing timer first so only one CountdownTimer is held at a time, then binds a
     * new one to mci_b1 with the register_get_code label and starts it.
     */
    private void startCountDown(long duration) {
        dismissTimer();
        countDownTimer = new CountdownTimer(duration, (Button) getViewById(R.id.mci_b1), ToastExtKt.getString(R.string.register_get_code, VerifyPpAndSmsActivity.this));
        if (countDownTimer != null) {
            countDownTimer.start();
        }
    }

    /**
     * Works with no timer present and always leaves the field null afterwards.
     */
    private void dismissTimer() {
        if (countDownTimer != null) {
            countDownTimer.dispose();
        }
        countDownTimer = null;
    }

    @Override
    public void onStringData(BaseBean<String> result) {
        if (result.isSuccess()) {
            // A successful code request starts the countdown with duration 120; a failure shows
            // the error toast and starts nothing.
            startCountDown(120L);
        } else {
            ToastExtKt.toast$default(VerifyPpAndSmsActivity.this, result.getErrorMsg(), 0, 2, null);
        }
    }

    /**
     * Created on first use; maps a view id, boxed as an Integer key, to the view found for it.
     */
    private HashMap viewCache;

    /** Finds a view by id, caching the result. */
    public View getViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View element = (View) viewCache.get(id);
        // A null from findViewById is stored but read back as null, so that id is looked up again
        // on each call.
        if (element == null) {
            element = findViewById(id);
            viewCache.put(id, element);
        }
        return element;
    }

    @Override
    public DualPresenter createPresenter() {
        // The merchant flag is passed by value, fixed at the moment the presenter is created.
        return new DualPresenter(isMerchant);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is disposed through dismissTimer when the screen is destroyed, so none is held
        // past this point.
        dismissTimer();
    }

    /**
     * Null until the first successful code request and again after dismissTimer, so each use
     * checks for null.
     */
    private CountdownTimer countDownTimer;

    private int modifyType;
    private boolean isMerchant;

    @Override
    public void showError(String msg, Object tag) {
        super.showError(msg, tag);
        // Only errors tagged verifyInfo reset the countdown; other tags get just the base
        // handling.
        if (Intrinsics.areEqual("verifyInfo", tag)) {
            if (countDownTimer != null) {
                countDownTimer.reset();
            }
        }
    }


    public static final class Companion {
        private Companion() {}

        /**
         * Does nothing for a null context; otherwise starts the screen with the extras initData
         * reads back.
         */
        public final void start(Context context, int modifyType, boolean isMerchant) {
            if (context != null) {
                context.startActivity(new Intent(context, VerifyPpAndSmsActivity.class).putExtra("modify_key", modifyType)
                        .putExtra("is_merchant_key", isMerchant));
            }
        }
    }
}

/*
 * A screen that checks the user's pay password (or, for a merchant, the login password) together
 * with an ID card number before a modify flow goes on. initData reads the two extras put by
 * Companion.launch, then wires the back arrow and the submit button. Submit builds the request
 * parameters and hands them to VerifyInfoPresenter.onPayResult. The answer comes back in
 * onDataLoaded, which passes the returned code, modifyType and the merchant flag to
 * ModifyWaySelectActivity.launcher.openVerify.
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
import com.lansanix.hqpayrn.common.AppContext2;
import com.lansanix.hqpayrn.common.R;
import com.lansanix.hqpayrn.common.account.VerifyInfoPresenter;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.contract.CombinedJsonView;
import com.lansanix.hqpayrn.common.model.OrderType;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.HashMap;

/**
 * Verification by pay password and ID card number (way 32, option type PAC); the code it gets
 * back opens the modify screen of the "modify_key" type.
 */
public final class VerifyPpAndIdCardActivity extends MvpActivity<CombinedJsonView, VerifyInfoPresenter> implements CombinedJsonView {
    /**
     * Static holder of launch; callers start this screen through
     * VerifyPpAndIdCardActivity.companion.launch.
     */
    public static final Companion companion = new Companion();
    /**
     * The "modify_key" extra (0 when absent); it picks the title and is passed on unchanged to
     * openVerify, so the next screen stays in the same modify flow.
     */
    private int modifyType;
    /**
     * Chooses the password parameter name, the request name and the presenter's mode; false until
     * initData reads the extra.
     */
    private boolean isMerchant;

    @Override
    public void initData(Bundle savedInstanceState) {
        // These keys must match the ones Companion.launch puts, or the defaults false and 0 are
        // used.
        isMerchant = getIntent().getBooleanExtra("is_merchant_key", false);
        modifyType = getIntent().getIntExtra("modify_key", 0);
        // A null title means this type has none, and setTitleRes is skipped.
        Integer title = ModifyWaySelectActivity.launcher.getTitleResId(modifyType);
        if (title != null) {
            setTitleRes(title);
        }
        // Back only finishes this screen; nothing is sent.
        setBackClickListener(new Function1<View, Unit>() {
            @Override
            public Unit invoke(View view) {
                finish();
                return Unit.INSTANCE;
            }
        });
        ((Button) findViewById(R.id.vpi_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText pass = (EditText) findViewById(R.id.vpi_e1);
                EditText idCard = (EditText) findViewById(R.id.vpi_e2);
                // If either field counts as empty to ViewExtKt.isEmpty, the click sends nothing
                // and shows no message.
                if (ViewExtKt.isEmpty(pass, true) || ViewExtKt.isEmpty(idCard, true)) {
                    return;
                }
                // Without a presenter the click is silently dropped.
                VerifyInfoPresenter presenter = getPresenter();
                if (presenter != null) {
                    HashMap<String, String> params = new HashMap<>();
                    // For example, a merchant sends {password, idCard}, while a personal user
                    // sends {paymentPassword, idCard}.
                    params.put(isMerchant ? "password" : "paymentPassword", ViewExtKt.getString(pass));
                    params.put("idCard", ViewExtKt.getString(idCard));
                    // The request name depends on the merchant flag, so both accounts share this
                    // screen; the answer arrives in onDataLoaded.
                    presenter.onPayResult(AppContext2.getInstance().getUser().getRequestName(isMerchant), OrderType.PAC, params);
                }
            }
        });
    }

    @Override
    public Integer getLayoutId() {
        return R.layout.activity_verify_pp_idcard;
    }

    @Override
    public VerifyInfoPresenter createPresenter() {
        // Reads isMerchant as it stands when called; the field stays false until initData has read
        // the extra.
        return new VerifyInfoPresenter(isMerchant);
    }

    /** The returned "code" opens the next step; a failure shows the server's message. */
    @Override
    public void onDataLoaded(BaseBean<JsonObject> result) {
        if (result.isSuccess()) {
            JsonObject it = result.getContent();
            if (it != null) {
                // The content's "code" string is the proof of this check that the next screen
                // receives.
                ModifyWaySelectActivity.launcher.openVerify(this, modifyType, it.get("code").getAsString(), isMerchant);
            }
        } else {
            // On failure the user stays here and can correct the fields and submit again.
            ToastExtKt.toast$default(this, result.getErrorMsg(), 0, 2, null);
        }
    }

    /** This screen asks for no security questions, so the user info answer is not used. */
    @Override
    public void onJsonLoaded(BaseBean<JsonObject> result) {
    }

    public static final class Companion {
        private Companion() {
        }

        /** A null context starts nothing. */
        public final void launch(Context context, int modifyType, boolean isMerchant) {
            if (context != null) {
                // Both extras are read back in initData under the same keys.
                context.startActivity(new Intent(context, VerifyPpAndIdCardActivity.class)
                        .putExtra("modify_key", modifyType)
                        .putExtra("is_merchant_key", isMerchant));
            }
        }
    }
}

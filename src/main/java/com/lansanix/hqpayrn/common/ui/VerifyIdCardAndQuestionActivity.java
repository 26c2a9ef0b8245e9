/*
 * When its view is ready, the screen asks the presenter for the account's security questions under
 * the request name of the account type, and onJsonLoaded shows the non-empty ones. The button
 * needs all four fields filled, then sends the ID card and answers as a map with option type CAQ.
 * onDataLoaded takes the returned code and opens the next step for the modify type read from the
 * intent.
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
 * Verification by ID card number and the three security answers (way 8, option type CAQ); the
 * questions are fetched when the screen opens, and the code it gets back opens the modify screen
 * of the "modify_key" type.
 */
public final class VerifyIdCardAndQuestionActivity extends MvpActivity<CombinedJsonView, VerifyInfoPresenter> implements CombinedJsonView {
    public static final Companion companion = new Companion();
    private int modifyType;
    private boolean isMerchant;

    @Override
    public void initData(Bundle savedInstanceState) {
        isMerchant = getIntent().getBooleanExtra("is_merchant_key", false);
        // A missing modify type reads as 0 and is still passed to getTitleResId and openVerify.
        modifyType = getIntent().getIntExtra("modify_key", 0);
        Integer title = ModifyWaySelectActivity.launcher.getTitleResId(modifyType);
        // A null title id leaves the default title in place.
        if (title != null) {
            setTitleRes(title);
        }
        setBackClickListener(new Function1<View, Unit>() {
            @Override
            public Unit invoke(View view) {
                finish();
                return Unit.INSTANCE;
            }
        });
        ((EditText) findViewById(R.id.miq_e0)).setHint(ToastExtKt.getString(R.string.verify_idcard_hint, this));
        ((Button) findViewById(R.id.miq_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] fields = {R.id.miq_e0, R.id.miq_e1, R.id.miq_e2, R.id.miq_e3};
                for (int id : fields) {
                    // The first empty field stops the click without a request; the ID card field
                    // is checked first.
                    if (ViewExtKt.isEmpty((EditText) findViewById(id), true)) {
                        return;
                    }
                }
                VerifyInfoPresenter presenter = getPresenter();
                if (presenter != null) {
                    // Merchant and client accounts name the answers a1..a3 and answer1..answer3.
                    String prefix = isMerchant ? "a" : "answer";
                    // A fresh map is built on each click, so nothing from an earlier attempt
                    // carries over.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("idCard", ViewExtKt.getString((EditText) findViewById(R.id.miq_e0)));
                    params.put(prefix + "1", ViewExtKt.getString((EditText) findViewById(R.id.miq_e1)));
                    params.put(prefix + "2", ViewExtKt.getString((EditText) findViewById(R.id.miq_e2)));
                    params.put(prefix + "3", ViewExtKt.getString((EditText) findViewById(R.id.miq_e3)));
                    presenter.onPayResult(AppContext2.getInstance().getUser().getRequestName(isMerchant), OrderType.CAQ, params);
                }
            }
        });
    }

    @Override
    public Integer getLayoutId() {
        return R.layout.activity_verify_idcard_question;
    }

    @Override
    public VerifyInfoPresenter createPresenter() {
        return new VerifyInfoPresenter(isMerchant);
    }

    @Override
    public boolean shouldHandle(Object tag) {
        // The question lookup on opening runs without the loading dialog.
        return !"getQuestions".equals(tag);
    }

    @Override
    public void onViewReady() {
        // The questions are requested after the base class's own setup; with a null presenter they
        // never load.
        super.onViewReady();
        VerifyInfoPresenter presenter = getPresenter();
        if (presenter != null) {
            presenter.register(AppContext2.getInstance().getUser().getRequestName(isMerchant));
        }
    }

    /** The returned "code" opens the next step; a failure shows the server's message. */
    @Override
    public void onDataLoaded(BaseBean<JsonObject> result) {
        if (result.isSuccess()) {
            JsonObject it = result.getContent();
            // A success without content opens nothing and shows no message.
            if (it != null) {
                // The modify type and merchant flag from this screen's intent are passed on with
                // the code.
                ModifyWaySelectActivity.launcher.openVerify(this, modifyType, it.get("code").getAsString(), isMerchant);
            }
        } else {
            ToastExtKt.toast$default(this, result.getErrorMsg(), 0, 2, null);
        }
    }

    /** Shows the account's security questions above the answer fields. */
    @Override
    public void onJsonLoaded(BaseBean<JsonObject> result) {
        // A failed or empty reply leaves the labels as they are and shows no message.
        if (!result.isSuccess() || result.getContent() == null) {
            return;
        }
        JsonObject it = result.getContent();
        String[] keys = {"question1", "question2", "question3"};
        int[] labels = {R.id.miq_t1, R.id.miq_t2, R.id.miq_t3};
        // keys[i] and labels[i] pair up, so question2 goes to miq_t2. A missing or empty question
        // leaves its label untouched and does not make it visible.
        for (int i = 0; i < 3; i++) {
            String question = it.get(keys[i]) == null ? "" : it.get(keys[i]).getAsString();
            if (!TextUtils.isEmpty(question)) {
                TextView label = (TextView) findViewById(labels[i]);
                label.setText(question);
                label.setVisibility(View.VISIBLE);
            }
        }
    }

    public static final class Companion {
        private Companion() {
        }

        /** A null context starts nothing. */
        public final void launch(Context context, int modifyType, boolean isMerchant) {
            if (context != null) {
                // These extra keys match the ones initData reads.
                context.startActivity(new Intent(context, VerifyIdCardAndQuestionActivity.class)
                        .putExtra("modify_key", modifyType)
                        .putExtra("is_merchant_key", isMerchant));
            }
        }
    }
}

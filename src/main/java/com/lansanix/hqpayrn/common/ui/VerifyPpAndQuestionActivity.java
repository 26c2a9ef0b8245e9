/*
 * Collects the six-digit numeric payment password and three security-question answers, then
 * submits them through VerifyInfoPresenter for verification before a modification flow continues.
 * initData reads the modify_key and is_merchant_key extras set by Companion.start, sets the title
 * from that modify type and wires the submit button. onViewReady passes the user's request name to
 * the presenter, and question text arriving in onJsonLoaded is shown in up to three labels.
 * Submitting sends a map whose keys depend on isMerchant, and a successful onDataLoaded hands the
 * returned code to ModifyWaySelectActivity.launcher.openVerify with the same modify type and
 * merchant flag.
 */
package com.lansanix.hqpayrn.common.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lansanix.hqpayrn.base.ext.ToastExtKt;
import com.lansanix.hqpayrn.base.ext.ViewExtKt;
import com.lansanix.hqpayrn.common.R;
import com.lansanix.hqpayrn.common.account.VerifyInfoPresenter;
import com.lansanix.hqpayrn.common.AppContext2;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.contract.CombinedJsonView;
import com.lansanix.hqpayrn.common.model.OrderType;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

/**
 * 密码保护问题 校验(支付密码)
 */
public final class VerifyPpAndQuestionActivity extends MvpActivity<CombinedJsonView, VerifyInfoPresenter> implements CombinedJsonView {
    public static final Companion Companion = new Companion();
    /**
     * Read from the modify_key extra, default 0; it picks the title and is passed unchanged to
     * openVerify after a successful check.
     */
    private int modifyType;
    /**
     * Read from is_merchant_key, default false; it selects the request name, the parameter key
     * names and the flag given to the presenter in createPresenter.
     */
    private boolean isMerchant;

    /**
     * Checks the inputs in order miq_e0, miq_e1, miq_e2, miq_e3 and returns false at the first one
     * ViewExtKt.isEmpty reports as empty, so later fields are not checked; true only when all four
     * pass.
     */
    private boolean checkAllFields() {
        if (ViewExtKt.isEmpty((EditText) getViewById(R.id.miq_e0), true)) {
            return false;
        }
        if (ViewExtKt.isEmpty((EditText) getViewById(R.id.miq_e1), true)) {
            return false;
        }
        if (ViewExtKt.isEmpty((EditText) getViewById(R.id.miq_e2), true)) {
            return false;
        }
        if (ViewExtKt.isEmpty((EditText) getViewById(R.id.miq_e3), true)) {
            return false;
        }
        return true;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        isMerchant = getIntent().getBooleanExtra("is_merchant_key", false);
        modifyType = getIntent().getIntExtra("modify_key", 0);
        // getTitleResId may return null for a modify type it has no title for, in which case the
        // current title is left as it is.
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

        ((EditText) getViewById(R.id.miq_e0)).setHint(ToastExtKt.getString(R.string.modify_lp_hint2, VerifyPpAndQuestionActivity.this));
        ((EditText) getViewById(R.id.miq_e0)).setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The payment password field takes digits only, shown masked, and at most 6 characters.
        ViewExtKt.setMaxLength((EditText) getViewById(R.id.miq_e0), 6);
        ((Button) getViewById(R.id.miq_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Nothing is sent while any of the four fields is empty.
                if (!checkAllFields()) {
                    return;
                }
                // With no presenter attached the click does nothing.
                VerifyInfoPresenter presenter = getPresenter();
                if (presenter != null) {
                    String uid = AppContext2.getInstance().getUser().getRequestName(isMerchant);
                    OrderType orderType = OrderType.PAQ;
                    HashMap<String, String> params;
                    // Both branches send the same four values, the password from miq_e0 and
                    // answers from miq_e1 to miq_e3, but merchants use keys password, a1, a2, a3
                    // while other users use paymentPassword, answer1, answer2, answer3.
                    if (isMerchant) {
                        Pair<String, String>[] paramsPair = new Pair[4];
                        String value = ViewExtKt.getString((EditText) getViewById(R.id.miq_e0));
                        Pair<String, String> pair = new Pair<>("password", value);
                        paramsPair[0] = pair;

                        value = ViewExtKt.getString((EditText) getViewById(R.id.miq_e1));
                        pair = new Pair<>("a1", value);
                        paramsPair[1] = pair;

                        value = ViewExtKt.getString((EditText) getViewById(R.id.miq_e2));
                        pair = new Pair<>("a2", value);
                        paramsPair[2] = pair;

                        value = ViewExtKt.getString((EditText) getViewById(R.id.miq_e3));
                        pair = new Pair<>("a3", value);
                        paramsPair[3] = pair;

                        params = MapsKt.hashMapOf(paramsPair);
                    } else {
                        Pair<String, String>[] paramsPair = new Pair[4];
                        String value = ViewExtKt.getString((EditText) getViewById(R.id.miq_e0));
                        Pair<String, String> pair = new Pair<>("paymentPassword", value);
                        paramsPair[0] = pair;

                        value = ViewExtKt.getString((EditText) getViewById(R.id.miq_e1));
                        pair = new Pair<>("answer1", value);
                        paramsPair[1] = pair;

                        value = ViewExtKt.getString((EditText) getViewById(R.id.miq_e2));
                        pair = new Pair<>("answer2", value);
                        paramsPair[2] = pair;

                        value = ViewExtKt.getString((EditText) getViewById(R.id.miq_e3));
                        pair = new Pair<>("answer3", value);
                        paramsPair[3] = pair;

                        params = MapsKt.hashMapOf(paramsPair);
                    }
                    // The order type is OrderType.PAQ for both merchants and other users; only the
                    // uid and the key names change with isMerchant.
                    presenter.onPayResult(uid, orderType, params);
                }

            }
        });
    }

    @Override
    public Integer getLayoutId() {
        return R.layout.activity_verify_idcard_question;
    }

    @Override
    public void onDataLoaded(BaseBean<JsonObject> result) {
        // On success with non-null content, the content's code string goes to openVerify with
        // modifyType and isMerchant; success with null content does nothing, and failure shows the
        // error message as a toast.
        if (result.isSuccess()) {
            JsonObject it = result.getContent();
            if (it != null) {
                ModifyWaySelectActivity.launcher.openVerify(VerifyPpAndQuestionActivity.this, modifyType, it.get("code").getAsString(), isMerchant);
            }
        } else {
            ToastExtKt.toast$default(VerifyPpAndQuestionActivity.this, result.getErrorMsg(), 0, 2, null);
        }
    }

    @Override
    public boolean shouldHandle(Object tag) {
        // Returns false only for the tag getQuestions and true for every other tag, null included,
        // since Intrinsics.areEqual compares nulls without throwing.
        return !Intrinsics.areEqual("getQuestions", tag);
    }

    @Override
    public void onViewReady() {
        super.onViewReady();
        VerifyInfoPresenter presenter = getPresenter();
        if (presenter != null) {
            presenter.register(AppContext2.getInstance().getUser().getRequestName(isMerchant));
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
        // A null from findViewById is stored too, but get then returns null again, so such an id
        // is looked up afresh on every call.
        if (element == null) {
            element = findViewById(id);
            viewCache.put(id, element);
        }
        return element;
    }

    @Override
    public VerifyInfoPresenter createPresenter() {
        // The presenter gets the merchant flag by value at construction, so it holds isMerchant as
        // it stands at that moment.
        return new VerifyInfoPresenter(isMerchant);
    }

    @Override
    public void onJsonLoaded(BaseBean<JsonObject> result) {
        // A failed result is ignored here, with no toast.
        if (result.isSuccess()) {
            JsonObject it = result.getContent();
            if (it != null) {
                // A missing key becomes an empty string, and each label is filled and made visible
                // only when its text is non-empty; for example, content with just question1 and
                // question2 shows miq_t1 and miq_t2 and leaves miq_t3 as the layout set it.
                String question1 = it.get("question1") == null ? "" : it.get("question1").getAsString();
                String question2 = it.get("question2") == null ? "" : it.get("question2").getAsString();
                String question3 = it.get("question3") == null ? "" : it.get("question3").getAsString();
                if (!TextUtils.isEmpty(question1)) {
                    ((TextView) getViewById(R.id.miq_t1)).setText(question1);
                    ((TextView) getViewById(R.id.miq_t1)).setVisibility(View.VISIBLE);
                }
                if (!TextUtils.isEmpty(question2)) {
                    ((TextView) getViewById(R.id.miq_t2)).setText(question2);
                    ((TextView) getViewById(R.id.miq_t2)).setVisibility(View.VISIBLE);
                }
                if (!TextUtils.isEmpty(question3)) {
                    ((TextView) getViewById(R.id.miq_t3)).setText(question3);
                    ((TextView) getViewById(R.id.miq_t3)).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public static final class Companion {
        private Companion() {}

        /**
         * Does nothing for a null context; otherwise starts the screen with the modify type and
         * merchant flag that initData reads back.
         */
        public final void start(Context context, int modifyType, boolean isMerchant) {
            if (context != null) {
                context.startActivity(new Intent(context, VerifyPpAndQuestionActivity.class).putExtra("modify_key", modifyType)
                        .putExtra("is_merchant_key", isMerchant));
            }
        }
    }
}

/*
 * Lets the user set a new payment password. Two fields must be filled, equal and accepted by a
 * format check. The text is then sent to the presenter along with the user's request name and a
 * code from the launching intent. Launcher.start puts the code and a merchant flag into the
 * intent. initData reads the flag and wires the visibility checkbox, the back button and the
 * submit button. The presenter's reply arrives in onBalanceLoaded, which closes the screen on
 * success. Views are looked up once and kept in viewCache.
 */
package com.lansanix.hqpayrn.common.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lansanix.hqpayrn.base.ext.ToastExtKt;
import com.lansanix.hqpayrn.base.ext.ViewExtKt;
import com.lansanix.hqpayrn.common.AppContext2;
import com.lansanix.hqpayrn.common.R;
import com.lansanix.hqpayrn.common.account.PaymentPasswordPresenter;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.contract.BalanceView;
import com.lansanix.hqpayrn.common.util.BillStatus;
import com.lansanix.hqpayrn.common.util.Analytics;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ModifyPayPassActivity extends MvpActivity<BalanceView, PaymentPasswordPresenter> implements BalanceView {

    public static final Launcher launcher = new Launcher();
    /**
     * Read from the intent in initData and used both for the request name and for the presenter
     * built in createPresenter.
     */
    private boolean isMerchant;
    private HashMap<Integer, View> viewCache;

    /**
     * Checks run in order and stop at the first failure. The first field must be non-empty with
     * exactly 6 characters, so "12345" fails and toasts the field's hint. The second field must
     * not be empty, both must match, and the text must pass isValidPayPassword.
     */
    private boolean validateInputs() {
        EditText pp_e1 = (EditText) findCachedViewById(R.id.pp_e1);
        EditText pp_e2 = (EditText) findCachedViewById(R.id.pp_e2);

        if (ViewExtKt.isEmpty$default(pp_e1, false, 1, null)
                || ViewExtKt.getString(pp_e1).length() != 6) {
            ToastExtKt.toast$default(this, pp_e1.getHint().toString(), 0, 2, null);
            return false;
        }

        if (ViewExtKt.isEmpty(pp_e2, true)) return false;

        if (!Intrinsics.areEqual(ViewExtKt.getString(pp_e1), ViewExtKt.getString(pp_e2))) {
            ToastExtKt.toast$default(this, R.string.register_pay_pass_different, 0, 2, null);
            return false;
        }

        if (!BillStatus.Companion.isValidPayPassword(ViewExtKt.getString(pp_e1))) {
            ToastExtKt.toast$default(this, R.string.register_check_pay_pass, 0, 2, null);
            return false;
        }

        return true;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        isMerchant = getIntent().getBooleanExtra("is_merchant_key", false);

        setBackClickListener(new FinishOnClick());

        final EditText pp_e1 = (EditText) findCachedViewById(R.id.pp_e1);
        final EditText pp_e2 = (EditText) findCachedViewById(R.id.pp_e2);

        ((CheckBox) findCachedViewById(R.id.pp_cb1)).setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Checked shows the digits as plain numbers and unchecked masks them as a numeric
            // password; both fields always get the same type.
            int inputType = isChecked ? InputType.TYPE_CLASS_NUMBER
                    : InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
            pp_e1.setInputType(inputType);
            pp_e2.setInputType(inputType);
            // Puts the caret back at the end of each field after the type change so that further
            // typing appends.
            ViewExtKt.moveCursorToEnd(pp_e1);
            ViewExtKt.moveCursorToEnd(pp_e2);
        });

        pp_e1.setHint(ToastExtKt.getFormattedString(R.string.register_enter_pay_pass, this, 6));

        ((Button) findCachedViewById(R.id.pp_b1)).setOnClickListener(v -> {
            if (validateInputs()) {
                PaymentPasswordPresenter presenter = getPresenter();
                if (presenter != null) {
                    String name = AppContext2.getInstance().getUser().getRequestName(isMerchant);
                    String code = getIntent().getStringExtra("code_key");
                    // the code extra is required
                    if (code == null) {
                        // A launch without the code extra throws a NullPointerException here
                        // instead of sending a null code.
                        Intrinsics.throwNpe();
                    }
                    presenter.submitPaymentPassword(
                            name,
                            code,
                            ViewExtKt.getString(pp_e1));
                }
            }
        });
    }

    @Override
    public Integer getLayoutId() {
        return R.layout.activity_modify_pp;
    }

    /**
     * Looks each id up once and keeps the result; a null from findViewById is stored too, so it is
     * looked up again on the next call.
     */
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onBalanceLoaded(BaseBean<String> result) {
        if (result.isSuccess()) {
            ToastExtKt.toast$default(this, R.string.modify_pp_success, 0, 2, null);
            finish();
            Analytics.EventBus.post(6, "SUCCESS");
        } else ToastExtKt.toast$default(this, result.getErrorMsg(), 0, 2, null);
    }

    @Override
    public PaymentPasswordPresenter createPresenter() {
        return new PaymentPasswordPresenter(isMerchant);
    }

    public static final class Launcher {
        private Launcher() {
        }

        public void start(Context context, String code, boolean status) {
            // A null context starts nothing.
            if (context != null)
                context.startActivity(new Intent(context, ModifyPayPassActivity.class)
                        .putExtra("code_key", code)
                        .putExtra("is_merchant_key", status));
        }
    }

    private final class FinishOnClick extends Lambda<Unit> implements Function1<View, Unit> {

        FinishOnClick() {
            super(1);
        }

        @Override
        public Unit invoke(View view) {
            finishActivity(view);
            return Unit.INSTANCE;
        }

        public final void finishActivity(View it) {
            finish();
        }
    }
}

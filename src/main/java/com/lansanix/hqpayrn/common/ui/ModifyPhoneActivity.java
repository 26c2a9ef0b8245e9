/*
 * Lets the user change the phone number. The entered number must be non-empty and pass
 * DateUtils.isPhone. It is then sent to the presenter along with the user's request name and a
 * code from the launching intent. Launcher.start stores the code and the merchant flag in the
 * intent, and initData reads the flag and wires the buttons. onNameLoaded handles the reply,
 * saving the new number in AppContext2 and closing the screen on success.
 */
package com.lansanix.hqpayrn.common.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lansanix.hqpayrn.base.ext.ToastExtKt;
import com.lansanix.hqpayrn.base.ext.ViewExtKt;
import com.lansanix.hqpayrn.base.util.DateUtils;
import com.lansanix.hqpayrn.common.AppContext2;
import com.lansanix.hqpayrn.common.R;
import com.lansanix.hqpayrn.common.account.PhonePresenter;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.contract.NameView;
import com.lansanix.hqpayrn.common.util.Analytics;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ModifyPhoneActivity extends MvpActivity<NameView, PhonePresenter> implements NameView {

    public static final Launcher launcher = new Launcher();
    private boolean isMerchant;
    private HashMap<Integer, View> viewCache;

    @Override
    public void initData(Bundle savedInstanceState) {
        // Also read by createPresenter, which passes whatever value the field holds when it is
        // called; the field is set only here.
        isMerchant = getIntent().getBooleanExtra("is_merchant_key", false);
        setBackClickListener(new FinishOnClick());
        ((Button) findCachedViewById(R.id.mpph_btn)).setOnClickListener(v -> {
            if (validateInput()) {
                PhonePresenter presenter = getPresenter();
                if (presenter != null) {
                    String name = AppContext2.getInstance().getUser().getRequestName(isMerchant);
                    String code = getIntent().getStringExtra("code_key");
                    // the code extra is required
                    if (code == null) {
                        // A missing code extra throws a NullPointerException instead of
                        // submitting.
                        Intrinsics.throwNpe();
                    }
                    presenter.submitPhone(
                            name,
                            code,
                            ViewExtKt.getString((EditText) findCachedViewById(R.id.mpph_e1)));
                }
            }
        });
    }

    @Override
    public Integer getLayoutId() {
        return R.layout.activity_modify_phone;
    }

    /**
     * Stops at the first failure: an empty field returns false with no toast from this method, and
     * a number rejected by isPhone shows phone_not_correct.
     */
    private boolean validateInput() {
        EditText mpph_e1 = (EditText) findCachedViewById(R.id.mpph_e1);

        if (ViewExtKt.isEmpty(mpph_e1, true))
            return false;

        if (!DateUtils.isPhone(ViewExtKt.getString(mpph_e1))) {
            ToastExtKt.toast$default(this, R.string.phone_not_correct, 0, 2, null);
            return false;
        }

        return true;
    }

    @Override
    public void onNameLoaded(BaseBean<String> result) {
        if (result.isSuccess()) {
            ToastExtKt.toast$default(this, R.string.modify_phone_hint1, 0, 2, null);
            // The event code depends on the merchant flag, 5 for a merchant and 4 otherwise; a
            // second event with 6 follows after finish.
            Analytics.EventBus.post(isMerchant ? 5 : 4, "SUCCESS");
            AppContext2 appContext = AppContext2.getInstance();
            // Saves the number as the field reads at reply time, not a copy taken when it was
            // submitted.
            AppContext2.updatePhone$default(appContext,
                    ViewExtKt.getString((EditText) findCachedViewById(R.id.mpph_e1)), null, 2, null);
            finish();
            Analytics.EventBus.post(6, "SUCCESS");
        } else showError(result.getErrorMsg(), false);
    }

    /**
     * Caches each lookup by id; a null result is cached as null and retried on the next call.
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
    public PhonePresenter createPresenter() {
        return new PhonePresenter(isMerchant);
    }

    public static final class Launcher {
        private Launcher() {
        }

        public void start(Context context, String code, boolean status) {
            if (context != null)
                context.startActivity(new Intent(context, ModifyPhoneActivity.class)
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

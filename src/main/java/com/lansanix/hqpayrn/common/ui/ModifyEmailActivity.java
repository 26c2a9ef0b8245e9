/*
 * Lets the user change their email address. initData reads the merchant flag from the intent. When
 * mpe_btn is pressed, the typed address is checked, then sent to the presenter together with the
 * user's request name and the "code_key" intent extra. onResultLoaded handles the answer: on
 * success with content it shows a confirmation that includes the new address, closes the screen
 * and posts an analytics event; on failure it shows the error message as a toast.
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
import com.lansanix.hqpayrn.common.account.EmailResetPresenter;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.contract.ResultView;
import com.lansanix.hqpayrn.common.util.Analytics;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.HashMap;

public final class ModifyEmailActivity extends MvpActivity<ResultView, EmailResetPresenter> implements ResultView {

    /**
     * Read from the intent in initData, and used both to pick the request name and to build the
     * presenter.
     */
    private boolean isMerchant;
    /**
     * Map from view id to found view, filled on demand by _$_findCachedViewById.
     */
    private HashMap _$_findViewCache;

    public static final Launcher launcher = new Launcher(null);

    @Override
    public void initData(Bundle savedInstanceState) {
        // createPresenter reads this flag, so the presenter gets the intent's value only if it is
        // created after this line runs.
        isMerchant = getIntent().getBooleanExtra("is_merchant_key", false);
        final class BackClick extends Lambda<Unit> implements Function1<View, Unit> {
            BackClick() {
                super(1);
            }

            @Override
            public Unit invoke(View view) {
                onBackClick(view);
                return Unit.INSTANCE;
            }

            public final void onBackClick(View it2) {
                Intrinsics.checkParameterIsNotNull(it2, "it");
                ModifyEmailActivity.this.finish();
            }
        }
        // Back-button handler that only closes the screen.
        setBackClickListener(new BackClick());
        ((Button) _$_findCachedViewById(R.id.mpe_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Validation shows its own toast for a bad format; when it fails, nothing is
                // submitted.
                if (isEmailValid(ModifyEmailActivity.this)) {
                    EmailResetPresenter presenter = getPresenter();
                    // If no presenter is attached, the click does nothing.
                    if (presenter != null) {
                        String requestName = AppContext2.getInstance().getUser().getRequestName(getMerchantFlag(ModifyEmailActivity.this));
                        EditText mpe_e1 = (EditText) _$_findCachedViewById(R.id.mpe_e1);
                        Intrinsics.checkExpressionValueIsNotNull(mpe_e1, "mpe_e1");
                        String textString = ViewExtKt.getString(mpe_e1);
                        // The code from the launching screen is passed through to the presenter
                        // unchanged.
                        String stringExtra = ModifyEmailActivity.this.getIntent().getStringExtra("code_key");
                        if (stringExtra != null) {
                            Intrinsics.checkExpressionValueIsNotNull(stringExtra, "intent.getStringExtra(code_key)!!");
                            presenter.submitEmail(requestName, textString, stringExtra);
                            return;
                        }
                        // A missing "code_key" extra throws here instead of sending a request;
                        // Launcher.start always sets it.
                        Intrinsics.throwNpe();
                        throw null;
                    }
                }
            }
        });
    }

    @Override
    public Integer getLayoutId() {
        return R.layout.activity_modify_email;
    }

    /**
     * Calls findViewById once per id and then serves the view from the cache; a null result is
     * looked up again on the next call.
     */
    public View _$_findCachedViewById(int i) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }
        View view = (View) _$_findViewCache.get(i);
        if (view == null) {
            view = findViewById(i);
            _$_findViewCache.put(i, view);
        }
        return view;
    }

    @Override
    public EmailResetPresenter createPresenter() {
        // Uses isMerchant as it stands when this is called, so the value set in initData counts
        // only if this runs after initData.
        return new EmailResetPresenter(isMerchant);
    }

    @Override
    public void onResultLoaded(BaseBean<String> result) {
        Intrinsics.checkParameterIsNotNull(result, "result");
        if (result.isSuccess()) {
            // A success answer with no content neither closes the screen nor shows a message.
            if (result.getContent() != null) {
                int i = R.string.modify_email_hint2;
                EditText mpe_e1 = (EditText) _$_findCachedViewById(R.id.mpe_e1);
                Intrinsics.checkExpressionValueIsNotNull(mpe_e1, "mpe_e1");
                // The confirmation string is filled in with the address still present in mpe_e1.
                ToastExtKt.toast$default(this, ToastExtKt.getFormattedString(i, this, ViewExtKt.getString(mpe_e1)), 0, 2, null);
                finish();
                // The analytics event is posted after finish(), with event id 6 and "SUCCESS".
                Analytics.EventBus.post(6, "SUCCESS");
                return;
            }
            return;
        }
        ToastExtKt.toast$default(this, result.getErrorMsg(), 0, 2, null);
    }

    /**
     * Returns true only for a non-empty field holding a valid email address.
     */
    private final boolean checkEmailInput() {
        EditText mpe_e1 = (EditText) _$_findCachedViewById(R.id.mpe_e1);
        Intrinsics.checkExpressionValueIsNotNull(mpe_e1, "mpe_e1");
        // An empty field fails without a toast; the true argument is passed through to
        // ViewExtKt.isEmpty.
        if (ViewExtKt.isEmpty(mpe_e1, true)) {
            return false;
        }
        EditText mpe_e12 = (EditText) _$_findCachedViewById(R.id.mpe_e1);
        Intrinsics.checkExpressionValueIsNotNull(mpe_e12, "mpe_e1");
        // The format check is delegated to DateUtils.isEmail.
        if (DateUtils.isEmail(ViewExtKt.getString(mpe_e12))) {
            return true;
        }
        ToastExtKt.toast$default(this, R.string.register_enter_email_check, 0, 2, null);
        return false;
    }


    public static final class Launcher {
        private Launcher() {
        }

        public Launcher(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Puts the code and the merchant flag into the intent; code must not be null, and a null
         * context makes the call do nothing.
         */
        public final void start(Context context, String code, boolean isMerchant) {
            Intrinsics.checkParameterIsNotNull(code, "code");
            if (context != null) {
                context.startActivity(new Intent(context, ModifyEmailActivity.class).putExtra("code_key", code).putExtra("is_merchant_key", isMerchant));
            }
        }
    }

    /**
     * Lets the click listener call the private checkEmailInput.
     */
    public static final boolean isEmailValid(ModifyEmailActivity $this) {
        return $this.checkEmailInput();
    }

    /**
     * Gives the listener access to the private isMerchant field.
     */
    public static final boolean getMerchantFlag(ModifyEmailActivity $this) {
        return $this.isMerchant;
    }
}

/*
 * Second step of merchant password recovery: it collects a new password twice, checks it locally,
 * and sends it to PasswordResetPresenter together with the account and code from the launching
 * Intent. initData wires the show/hide toggle, the two strength labels and the submit button.
 * checkFormValid gates the request, and onPasswordReset takes the presenter's result and either
 * opens the success screen or shows the error. The screen has to be launched through
 * Companion.start, because submitting requires both Intent extras.
 */
package com.lansanix.hqpayrn.merchant.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansanix.hqpayrn.base.ext.ToastExtKt;
import com.lansanix.hqpayrn.base.ext.ViewExtKt;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.model.OrderType;
import com.lansanix.hqpayrn.common.password.PasswordLevelBinder;
import com.lansanix.hqpayrn.common.ui.MvpActivity;
import com.lansanix.hqpayrn.common.ui.PassSuccessActivity;
import com.lansanix.hqpayrn.common.util.BillStatus;
import com.lansanix.hqpayrn.common.callback.RequestCallback;
import com.lansanix.hqpayrn.merchant.R;
import com.lansanix.hqpayrn.merchant.payment.PasswordResetPresenter;
import com.lansanix.hqpayrn.merchant.callback.TextCallback;

import java.util.HashMap;
import java.util.Objects;
import java.util.Optional;

import kotlin.Unit;

public final class MerchantFindPassTwoActivity extends MvpActivity<TextCallback, PasswordResetPresenter> implements TextCallback {
    /**
     * True while both fields use the masked password input type; the toggle flips it together with
     * the icon.
     */
    private boolean passwordHidden = true;
    /**
     * Created lazily on first use by findViewCached and maps a view id to its view.
     */
    private HashMap<Integer, View> viewCache;

    @Override
    public void initData(Bundle savedInstanceState) {
        int BAR_COLOR = Color.parseColor("#3479C9");
        setTitleBarBackground(BAR_COLOR);
        tintBackButton(-1);
        setTitleTextColor(Color.WHITE);
        setBackClickListener((view) -> {
            finish();
            return Unit.INSTANCE;
        });
        // Toggles both password fields between visible and hidden input
        findViewCached(R.id.mfpt_c1).setOnClickListener((view) -> {
            // The hidden state switches both fields to visible-password input and shows the
            // selected icon; the else branch restores masking and the default icon.
            if (passwordHidden) {
                ((EditText) findViewCached(R.id.mfpt_e1)).setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                ((EditText) findViewCached(R.id.mfpt_e2)).setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                passwordHidden = false;
                ((ImageView) findViewCached(R.id.mfpt_c1)).setBackgroundResource(R.drawable.button_gx_sel_new);
            } else {
                ((EditText) findViewCached(R.id.mfpt_e1)).setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                ((EditText) findViewCached(R.id.mfpt_e2)).setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                passwordHidden = true;
                ((ImageView) findViewCached(R.id.mfpt_c1)).setBackgroundResource(R.drawable.button_gx_de_new);
            }
            // Changing the input type can move the caret, so both fields put it back at the end of
            // the typed text.
            ViewExtKt.moveCursorToEnd((EditText) findViewCached(R.id.mfpt_e1));
            ViewExtKt.moveCursorToEnd((EditText) findViewCached(R.id.mfpt_e2));
        });
        // Each field drives its own strength label: e1 feeds t1 and e2 feeds t2.
        PasswordLevelBinder.bindLevelView((EditText) findViewCached(R.id.mfpt_e1), (TextView) findViewCached(R.id.mfpt_t1));
        PasswordLevelBinder.bindLevelView((EditText) findViewCached(R.id.mfpt_e2), (TextView) findViewCached(R.id.mfpt_t2));
        findViewCached(R.id.mfpt_b1).setOnClickListener((view) -> {
            // An invalid form stops here; checkFormValid has already shown any message it needs.
            if (!checkFormValid()) {
                return;
            }
            // A null presenter skips the request. requireNonNull throws if the Intent lacks the
            // account or code extra. Only the first field is sent, since validation has already
            // proved both fields match.
            Optional.ofNullable(getPresenter()).ifPresent((presenter) -> presenter.resetPassword(Objects.requireNonNull(getIntent().getStringExtra(Companion.ACCOUNT_KEY))
                    , Objects.requireNonNull(getIntent().getStringExtra(Companion.CODE_KEY)),
                    "MERCHANT_SECURITY_PWTCVALID",
                    OrderType.T.getValue(),
                    ViewExtKt.getString((EditText) findViewCached(R.id.mfpt_e1))));
        });
    }

    /**
     * Checks run in order and stop at the first failure. Either field being empty gives false with
     * no toast. Texts that differ toast the mismatch string, and a first entry that BillStatus
     * rejects as weak toasts the strength hint. Only a non-empty, matching, strong password
     * returns true.
     */
    private boolean checkFormValid() {
        if (ViewExtKt.isEmpty((EditText) findViewCached(R.id.mfpt_e1), true) || ViewExtKt.isEmpty((EditText) findViewCached(R.id.mfpt_e2), true)) {
            return false;
        }
        if (!Objects.equals(ViewExtKt.getString((EditText) findViewCached(R.id.mfpt_e1)), ViewExtKt.getString((EditText) findViewCached(R.id.mfpt_e2)))) {
            ToastExtKt.toast$default(this, R.string.register_login_pass_different, 0, 2, null);
            return false;
        }
        if (!BillStatus.Companion.isStrongPassword(ViewExtKt.getString((EditText) findViewCached(R.id.mfpt_e1)))) {
            ToastExtKt.toast$default(this, R.string.register_check_pass, 0, 2, null);
            return false;
        }
        return true;
    }

    @Override
    public Integer getLayoutId() {
        return R.layout.activity_merchant_find_pass_two;
    }

    @Override
    public void onPasswordReset(BaseBean<String> result) {
        // Success opens the shared success screen with the recovery title and the success message;
        // any other result passes the server's error text to the default error display.
        if (result.isSuccess()) {
            PassSuccessActivity.launcher.launch(this, ToastExtKt.getString(R.string.mfp_title2, MerchantFindPassTwoActivity.this), ToastExtKt.getString(R.string.find_success, MerchantFindPassTwoActivity.this));
        } else {
            RequestCallback.RequestCallbackKt.showErrorWithDefaults(this, result.getErrorMsg(), null, 2, null);
        }
    }

    /**
     * Looks up a view once and reuses it afterwards. An id that findViewById cannot resolve is
     * stored as null, so it is searched again on every call.
     */
    public View findViewCached(int id) {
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
    public PasswordResetPresenter createPresenter() {
        return new PasswordResetPresenter();
    }

    public final boolean isPasswordHidden() {
        return passwordHidden;
    }

    public final void setPasswordHidden(boolean passwordHidden) {
        this.passwordHidden = passwordHidden;
    }

    public static final Companion Companion = new Companion();

    public final static class Companion {
        
        public final void start(Context context, String account, String code) {
            // A null context starts nothing. The account and code go in under the keys that the
            // submit handler reads back.
            if (context != null) {
                context.startActivity(new Intent(context, MerchantFindPassTwoActivity.class)
                        .putExtra(ACCOUNT_KEY, account)
                        .putExtra(CODE_KEY, code));
            }
        }

        private Companion() {
        }

        /**
         * These extra keys are shared by start and the submit handler, so changing one side alone
         * breaks the lookup.
         */
        private final String ACCOUNT_KEY = "account_key";
        private final String CODE_KEY = "code_key";
    }
}

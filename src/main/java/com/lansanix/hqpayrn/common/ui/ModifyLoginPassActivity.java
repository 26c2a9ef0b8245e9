/*
 * Changes the login password using three fields. mpl_e1 is sent as the current password, mpl_e2 as
 * the new one, and mpl_e3 must match mpl_e2. The checkbox shows or hides all three fields at once,
 * and mpl_e2 and mpl_e3 each get a strength indicator. Submitting runs the local checks first,
 * then calls presenter.changePassword with the user's request name. On success the user is logged
 * out and a login screen starts in a cleared task; on failure the error message is shown as a
 * toast.
 */
package com.lansanix.hqpayrn.common.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.lansanix.hqpayrn.base.ext.ToastExtKt;
import com.lansanix.hqpayrn.base.ext.ViewExtKt;
import com.lansanix.hqpayrn.common.AppContext2;
import com.lansanix.hqpayrn.common.R;
import com.lansanix.hqpayrn.common.account.PasswordPresenter;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.contract.SettingView;
import com.lansanix.hqpayrn.common.launcher.ActivityLauncher;
import com.lansanix.hqpayrn.common.password.PasswordLevelBinder;
import com.lansanix.hqpayrn.common.util.BillStatus;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.HashMap;

public final class ModifyLoginPassActivity extends MvpActivity<SettingView, PasswordPresenter> implements SettingView {

    /**
     * Read from the intent in initData, and used for the request name and for the presenter.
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
        // created after this line.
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
                ModifyLoginPassActivity.this.finish();
            }
        }
        // Back-button handler that only closes the screen.
        setBackClickListener(new BackClick());
        ((CheckBox) _$_findCachedViewById(R.id.mpl_show_pass)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton button, boolean z) {
                // Checked means visible-password text and unchecked means masked text; all three
                // fields always get the same type.
                int inputType = z ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                EditText mpl_e1 = (EditText) _$_findCachedViewById(R.id.mpl_e1);
                Intrinsics.checkExpressionValueIsNotNull(mpl_e1, "mpl_e1");
                mpl_e1.setInputType(inputType);
                EditText mpl_e2 = (EditText) _$_findCachedViewById(R.id.mpl_e2);
                Intrinsics.checkExpressionValueIsNotNull(mpl_e2, "mpl_e2");
                mpl_e2.setInputType(inputType);
                EditText mpl_e3 = (EditText) _$_findCachedViewById(R.id.mpl_e3);
                Intrinsics.checkExpressionValueIsNotNull(mpl_e3, "mpl_e3");
                mpl_e3.setInputType(inputType);
                // Changing the input type can move the cursor, so each field's cursor is put back
                // at the end of its text.
                EditText mpl_e12 = (EditText) _$_findCachedViewById(R.id.mpl_e1);
                Intrinsics.checkExpressionValueIsNotNull(mpl_e12, "mpl_e1");
                ViewExtKt.moveCursorToEnd(mpl_e12);
                EditText mpl_e22 = (EditText) _$_findCachedViewById(R.id.mpl_e2);
                Intrinsics.checkExpressionValueIsNotNull(mpl_e22, "mpl_e2");
                ViewExtKt.moveCursorToEnd(mpl_e22);
                EditText mpl_e32 = (EditText) _$_findCachedViewById(R.id.mpl_e3);
                Intrinsics.checkExpressionValueIsNotNull(mpl_e32, "mpl_e3");
                ViewExtKt.moveCursorToEnd(mpl_e32);
            }
        });
        EditText mpl_e2 = (EditText) _$_findCachedViewById(R.id.mpl_e2);
        Intrinsics.checkExpressionValueIsNotNull(mpl_e2, "mpl_e2");
        TextView mpl_t2 = (TextView) _$_findCachedViewById(R.id.mpl_t2);
        Intrinsics.checkExpressionValueIsNotNull(mpl_t2, "mpl_t2");
        // Ties the strength label mpl_t2 to the new-password field; mpl_t3 is tied to the
        // confirmation field in the same way below.
        PasswordLevelBinder.bindLevelView(mpl_e2, mpl_t2);
        EditText mpl_e3 = (EditText) _$_findCachedViewById(R.id.mpl_e3);
        Intrinsics.checkExpressionValueIsNotNull(mpl_e3, "mpl_e3");
        TextView mpl_t3 = (TextView) _$_findCachedViewById(R.id.mpl_t3);
        Intrinsics.checkExpressionValueIsNotNull(mpl_t3, "mpl_t3");
        PasswordLevelBinder.bindLevelView(mpl_e3, mpl_t3);
        ((Button) _$_findCachedViewById(R.id.mpl_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Checks all fields locally first; if they fail, nothing is sent.
                if (isPasswordValid(ModifyLoginPassActivity.this)) {
                    PasswordPresenter presenter = getPresenter();
                    // With no presenter attached, the click does nothing.
                    if (presenter != null) {
                        String requestName = AppContext2.getInstance().getUser().getRequestName(getMerchantFlag(ModifyLoginPassActivity.this));
                        EditText mpl_e1 = (EditText) _$_findCachedViewById(R.id.mpl_e1);
                        Intrinsics.checkExpressionValueIsNotNull(mpl_e1, "mpl_e1");
                        String textString = ViewExtKt.getString(mpl_e1);
                        EditText mpl_e2 = (EditText) _$_findCachedViewById(R.id.mpl_e2);
                        Intrinsics.checkExpressionValueIsNotNull(mpl_e2, "mpl_e2");
                        // Only mpl_e1 and mpl_e2 are sent; mpl_e3 is used only by the local match
                        // check.
                        presenter.changePassword(requestName, textString, ViewExtKt.getString(mpl_e2));
                    }
                }
            }
        });
    }

    @Override
    public Integer getLayoutId() {
        return R.layout.activity_modify_login_pass;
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
    public void onSettingLoaded(BaseBean<String> result) {
        Intrinsics.checkParameterIsNotNull(result, "result");
        // On failure only the error toast is shown, and the user stays logged in on this screen.
        if (result.isSuccess()) {
            ToastExtKt.toast$default(this, R.string.modify_lp_hint, 0, 2, null);
            // The session is dropped before the login screen launches, because the old password no
            // longer works.
            AppContext2.getInstance().logout();
            ActivityLauncher.Builder intentFlags = new ActivityLauncher.Builder(this);
            // CLEAR_TASK together with NEW_TASK removes every activity in the task, this one
            // included, so back cannot return here.
            intentFlags.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intentFlags.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The login screen is named by class string instead of a class reference.
            intentFlags.setClassName("com.lansanix.hqpayrn.ui.LoginActivity");
            intentFlags.build().launch();
            return;
        }
        ToastExtKt.toast$default(this, result.getErrorMsg(), 0, 2, null);
    }

    @Override
    public PasswordPresenter createPresenter() {
        // Uses isMerchant as it stands when this is called, so the value set in initData counts
        // only if this runs after initData.
        return new PasswordPresenter(isMerchant);
    }

    /**
     * All three fields must be non-empty, the new password and its confirmation must be equal, and
     * the new password must pass isStrongPassword.
     */
    private final boolean checkPasswordInput() {
        EditText mpl_e1 = (EditText) _$_findCachedViewById(R.id.mpl_e1);
        Intrinsics.checkExpressionValueIsNotNull(mpl_e1, "mpl_e1");
        // An empty field fails the check without any toast; only a mismatch or a weak password
        // shows one.
        if (!ViewExtKt.isEmpty(mpl_e1, true)) {
            EditText mpl_e2 = (EditText) _$_findCachedViewById(R.id.mpl_e2);
            Intrinsics.checkExpressionValueIsNotNull(mpl_e2, "mpl_e2");
            if (!ViewExtKt.isEmpty(mpl_e2, true)) {
                EditText mpl_e3 = (EditText) _$_findCachedViewById(R.id.mpl_e3);
                Intrinsics.checkExpressionValueIsNotNull(mpl_e3, "mpl_e3");
                if (!ViewExtKt.isEmpty(mpl_e3, true)) {
                    EditText mpl_e22 = (EditText) _$_findCachedViewById(R.id.mpl_e2);
                    Intrinsics.checkExpressionValueIsNotNull(mpl_e22, "mpl_e2");
                    String textString = ViewExtKt.getString(mpl_e22);
                    EditText mpl_e32 = (EditText) _$_findCachedViewById(R.id.mpl_e3);
                    Intrinsics.checkExpressionValueIsNotNull(mpl_e32, "mpl_e3");
                    // Exact string comparison, so the entries "abc1" and "abc1 " count as
                    // different and the mismatch toast is shown.
                    if (Intrinsics.areEqual(textString, ViewExtKt.getString(mpl_e32))) {
                        BillStatus.BillStatusHelper companion = BillStatus.Companion;
                        EditText mpl_e23 = (EditText) _$_findCachedViewById(R.id.mpl_e2);
                        Intrinsics.checkExpressionValueIsNotNull(mpl_e23, "mpl_e2");
                        // Strength is judged only on mpl_e2; after the match check, mpl_e3 holds
                        // the same text.
                        if (companion.isStrongPassword(ViewExtKt.getString(mpl_e23))) {
                            return true;
                        }
                        ToastExtKt.toast$default(this, R.string.register_check_pass, 0, 2, null);
                        return false;
                    }
                    ToastExtKt.toast$default(this, R.string.register_login_pass_different, 0, 2, null);
                    return false;
                }
            }
        }
        return false;
    }


    public static final class Launcher {
        private Launcher() {
        }

        public Launcher(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Opens this screen with the given merchant flag; if context is null nothing happens.
         */
        public final void start(Context context, boolean isMerchant) {
            if (context != null) {
                context.startActivity(new Intent(context, ModifyLoginPassActivity.class).putExtra("is_merchant_key", isMerchant));
            }
        }
    }

    /**
     * Lets the click listener call the private checkPasswordInput.
     */
    public static final boolean isPasswordValid(ModifyLoginPassActivity $this) {
        return $this.checkPasswordInput();
    }

    /**
     * Gives the listener access to the private isMerchant field.
     */
    public static final boolean getMerchantFlag(ModifyLoginPassActivity $this) {
        return $this.isMerchant;
    }
}

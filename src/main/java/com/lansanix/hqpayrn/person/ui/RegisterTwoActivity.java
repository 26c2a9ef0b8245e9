/*
 * Second registration screen: it collects a username, a login password typed twice and a six-digit
 * pay password typed twice, checks them locally, then asks a UserExistsChecker presenter to check
 * the username. The presenter answers through onQuery; on success the phone number from the
 * launching intent and the three entered values go to RegisterThreeActivity, otherwise the error
 * message is toasted. initData wires the title bar, password-strength labels, a show/hide toggle
 * that switches all four password fields together, a clickable login link and the next button.
 * Views are read through findCachedView, which memoizes findViewById results by id.
 */
package com.lansanix.hqpayrn.person.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lansanix.hqpayrn.base.ext.ToastExtKt;
import com.lansanix.hqpayrn.base.ext.ViewExtKt;
import com.lansanix.hqpayrn.base.util.ColorUtils;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.launcher.ActivityLauncher;
import com.lansanix.hqpayrn.common.password.PasswordLevelBinder;
import com.lansanix.hqpayrn.common.ui.MvpActivity;
import com.lansanix.hqpayrn.common.util.BillStatus;
import com.lansanix.hqpayrn.person.callback.PersonQueryCallback;
import com.lansanix.hqpayrn.person.paycode.UserExistsChecker;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

/**
 * Serves both as the MVP view and as the PersonQueryCallback that the presenter reports its result
 * to.
 */
public final class RegisterTwoActivity extends MvpActivity<PersonQueryCallback, UserExistsChecker> implements PersonQueryCallback {

    /**
     * Static entry point that other screens use to open this activity with a phone number.
     */
    public static final Launcher launcher = new Launcher(null);
    private boolean passwordVisible = true; // 为 true 时下次点击切换为明文显示

    /**
     * Static pass-through that the next-button listener calls to run the private validateForm.
     */
    public static final boolean isFormValid(RegisterTwoActivity activity) {
        return activity.validateForm();
    }

    /**
     * Pass-through to getPresenter for the next-button listener, which null-checks the result
     * before use.
     */
    public static final UserExistsChecker presenterOf(RegisterTwoActivity activity) {
        return activity.getPresenter();
    }

    // 切换登录密码，支付密码的显示
    public static final void applyInputTypeTo(RegisterTwoActivity activity, int inputType, EditText... editTexts) {
        activity.setInputTypes(inputType, editTexts);
    }

    // 验证五个输入框的合法性
    private final boolean validateForm() {

        // Checks run in a fixed order and stop at the first failure: all five fields non-empty,
        // then username format, both login passwords equal, login password strength, pay password
        // length exactly 6, both pay passwords equal, pay password format. Each failure after the
        // emptiness checks shows its own toast.
        EditText et1 = (EditText) findCachedView(com.lansanix.hqpayrn.person.R.id.et1);
        Intrinsics.checkExpressionValueIsNotNull((Object) et1, "et1");
        if (!ViewExtKt.isEmpty(et1, true)) {

            EditText et2 = (EditText) findCachedView(com.lansanix.hqpayrn.person.R.id.et2);
            Intrinsics.checkExpressionValueIsNotNull((Object) et2, "et2");
            if (!ViewExtKt.isEmpty(et2, true)) {

                EditText et3 = (EditText) findCachedView(com.lansanix.hqpayrn.person.R.id.et3);
                Intrinsics.checkExpressionValueIsNotNull((Object) et3, "et3");
                if (!ViewExtKt.isEmpty(et3, true)) {

                    EditText et4 = (EditText) findCachedView(com.lansanix.hqpayrn.person.R.id.et4);
                    Intrinsics.checkExpressionValueIsNotNull((Object) et4, "et4");
                    if (!ViewExtKt.isEmpty(et4, true)) {

                        EditText et5 = (EditText) findCachedView(com.lansanix.hqpayrn.person.R.id.et5);
                        Intrinsics.checkExpressionValueIsNotNull((Object) et5, "et5");
                        if (!ViewExtKt.isEmpty(et5, true)) {

                            if (!BillStatus.Companion.isValidUsername(ViewExtKt.getString((EditText) findCachedView(com.lansanix.hqpayrn.person.R.id.et1)))) {
                                ToastExtKt.toast$default(this, com.lansanix.hqpayrn.person.R.string.register_check_user_name, 0, 2, null);
                                return false;
                            } else if (!Intrinsics.areEqual((Object) ViewExtKt.getString((EditText) findCachedView(com.lansanix.hqpayrn.person.R.id.et2)), (Object) ViewExtKt.getString((EditText) findCachedView(com.lansanix.hqpayrn.person.R.id.et3)))) {
                                ToastExtKt.toast$default(this, com.lansanix.hqpayrn.person.R.string.register_login_pass_different, 0, 2, null);
                                return false;
                            } else if (!BillStatus.Companion.isStrongPassword(ViewExtKt.getString((EditText) findCachedView(com.lansanix.hqpayrn.person.R.id.et2)))) {
                                ToastExtKt.toast$default(this, com.lansanix.hqpayrn.person.R.string.register_check_pass, 0, 2, null);
                                return false;
                            } else {
                                EditText et42 = (EditText) findCachedView(com.lansanix.hqpayrn.person.R.id.et4);
                                Intrinsics.checkExpressionValueIsNotNull((Object) et42, "et4");
                                // Length is tested before equality, so an et4 of 12345 fails here
                                // with the hint toast even when et5 also holds 12345.
                                if (ViewExtKt.getString(et42).length() != 6) {
                                    EditText et43 = (EditText) findCachedView(com.lansanix.hqpayrn.person.R.id.et4);
                                    Intrinsics.checkExpressionValueIsNotNull((Object) et43, "et4");
                                    // The hint set in initData doubles as the error text for a
                                    // wrong length.
                                    ToastExtKt.toast$default(this, et43.getHint().toString(), 0, 2, null);
                                    return false;
                                }
                                // Only et4 is length-checked; et5 is capped at 6 characters and
                                // must equal et4, so once this passes both hold exactly 6
                                // characters.
                                if (Intrinsics.areEqual((Object) ViewExtKt.getString((EditText) findCachedView(com.lansanix.hqpayrn.person.R.id.et4)), (Object) ViewExtKt.getString((EditText) findCachedView(com.lansanix.hqpayrn.person.R.id.et5)))) {
                                    // The format check runs on et4 alone because equality with et5
                                    // already holds here.
                                    if (!BillStatus.Companion.isValidPayPassword(ViewExtKt.getString((EditText) findCachedView(com.lansanix.hqpayrn.person.R.id.et4)))) {
                                        ToastExtKt.toast$default(this, com.lansanix.hqpayrn.person.R.string.register_check_pay_pass, 0, 2, null);
                                        return false;
                                    }
                                    return true;
                                }
                                ToastExtKt.toast$default(this, com.lansanix.hqpayrn.person.R.string.register_pay_pass_different, 0, 2, null);
                                return false;
                            }
                        }
                    }
                }

            }
        }

        // Reached only when one of the five fields is empty, and no toast is shown for that case.
        return false;
    }

    /**
     * Applies the same input type to each field and moves the cursor to the end, so the caret
     * stays after the typed text when visibility flips.
     */
    private final void setInputTypes(int inputType, EditText... editTexts) {
        for (EditText editText : editTexts) {
            editText.setInputType(inputType);
            ViewExtKt.moveCursorToEnd(editText);
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitleBarColor(Color.parseColor("#3479C9")); // 顶部
        // -1 is the ARGB int for opaque white, used for both the title text and the back-arrow
        // tint.
        setTitleTextColor(-1);
        tintBackButton(-1);
        // The back button closes this screen; invoke(Object) is the Function1 bridge that casts to
        // View, calls the typed overload and returns Unit.
        this.setBackClickListener(new Function1() {
            public Object invoke(Object view) {
                this.invoke((View) view);
                return Unit.INSTANCE;
            }

            public final void invoke(View it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                RegisterTwoActivity.this.finish();
            }
        });

        EditText et2 = (EditText) findCachedView(com.lansanix.hqpayrn.person.R.id.et2);
        Intrinsics.checkExpressionValueIsNotNull((Object) et2, "et2");
        TextView tv2 = (TextView) findCachedView(com.lansanix.hqpayrn.person.R.id.tv2);
        Intrinsics.checkExpressionValueIsNotNull((Object) tv2, "tv2");
        // Each login password field is bound to its own strength label, et2 to tv2 and et3 to tv3.
        PasswordLevelBinder.bindLevelView(et2, tv2);
        EditText et3 = (EditText) findCachedView(com.lansanix.hqpayrn.person.R.id.et3);
        Intrinsics.checkExpressionValueIsNotNull((Object) et3, "et3");
        TextView tv3 = (TextView) findCachedView(com.lansanix.hqpayrn.person.R.id.tv3);
        Intrinsics.checkExpressionValueIsNotNull((Object) tv3, "tv3");
        PasswordLevelBinder.bindLevelView(et3, tv3);

        EditText et41 = (EditText) findCachedView(com.lansanix.hqpayrn.person.R.id.et4);
        Intrinsics.checkExpressionValueIsNotNull((Object) et41, "et4");
        // The hint is a formatted string with 6 as its argument; validateForm reuses it as the
        // length-error toast, so its wording must serve both uses.
        et41.setHint((CharSequence) ToastExtKt.getFormattedString(com.lansanix.hqpayrn.person.R.string.register_enter_pay_pass, this, Integer.valueOf(6)));
        EditText et42 = (EditText) findCachedView(com.lansanix.hqpayrn.person.R.id.et4);
        Intrinsics.checkExpressionValueIsNotNull((Object) et42, "et4");
        // With both pay fields capped at 6, the length check in validateForm can only catch input
        // that is too short.
        ViewExtKt.setMaxLength(et42, 6);
        EditText et52 = (EditText) findCachedView(com.lansanix.hqpayrn.person.R.id.et5);
        Intrinsics.checkExpressionValueIsNotNull((Object) et52, "et5");
        ViewExtKt.setMaxLength(et52, 6);

        ((ImageView) this.findCachedView(com.lansanix.hqpayrn.person.R.id.register_two_see)).setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                RegisterTwoActivity activity = RegisterTwoActivity.this;
                // When passwordVisible is true, login fields get 145 (TYPE_CLASS_TEXT 1 plus
                // VISIBLE_PASSWORD 144) and pay fields get 2 (TYPE_CLASS_NUMBER), which shows
                // plain text; otherwise 129 (1 plus TEXT_VARIATION_PASSWORD 128) and 18 (2 plus
                // NUMBER_VARIATION_PASSWORD 16) mask them again.
                if (activity.isPasswordVisible()) {
                    applyInputTypeTo(activity, 145, (EditText) activity.findCachedView(com.lansanix.hqpayrn.person.R.id.et2), (EditText) activity.findCachedView(com.lansanix.hqpayrn.person.R.id.et3));
                    applyInputTypeTo(activity, 2, (EditText) activity.findCachedView(com.lansanix.hqpayrn.person.R.id.et4), (EditText) activity.findCachedView(com.lansanix.hqpayrn.person.R.id.et5));
                    // A single flag drives all four fields, so they always switch together and the
                    // icon background follows the new state.
                    activity.setPasswordVisible(false);
                    ((ImageView) activity.findCachedView(com.lansanix.hqpayrn.person.R.id.register_two_see)).setBackgroundResource(com.lansanix.hqpayrn.person.R.drawable.button_gx_sel);
                } else {
                    applyInputTypeTo(activity, 129, (EditText) activity.findCachedView(com.lansanix.hqpayrn.person.R.id.et2), (EditText) activity.findCachedView(com.lansanix.hqpayrn.person.R.id.et3));
                    applyInputTypeTo(activity, 18, (EditText) activity.findCachedView(com.lansanix.hqpayrn.person.R.id.et4), (EditText) activity.findCachedView(com.lansanix.hqpayrn.person.R.id.et5));
                    activity.setPasswordVisible(true);
                    ((ImageView) activity.findCachedView(com.lansanix.hqpayrn.person.R.id.register_two_see)).setBackgroundResource(com.lansanix.hqpayrn.person.R.drawable.button_gx_de);
                }

            }
        }));

        // 设置跳转登录的链接文字
        String text = ToastExtKt.getString(com.lansanix.hqpayrn.person.R.string.register_have_account_login, this);
        String link = ToastExtKt.getString(com.lansanix.hqpayrn.person.R.string.login, this);

        // Both spans start at text.length(), so only the appended login word is clickable and
        // colored; with a 10-character prompt and a 2-character link they cover indices 10 to 12.
        SpannableString spannableString = new SpannableString(text + link);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intrinsics.checkParameterIsNotNull(widget, "widget");
                ActivityLauncher.Builder builder = new ActivityLauncher.Builder(RegisterTwoActivity.this);
                // The login screen is named by a string, so the compiler does not check that the
                // target class exists.
                builder.setClassName("com.lansanix.hqpayrn.ui.LoginActivity");
                builder.build().launch();
            }
        };
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing when text is inserted at either of
        // its edges.
        spannableString.setSpan(clickableSpan, text.length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ColorUtils.instance.getColor(this, com.lansanix.hqpayrn.person.R.color.blue));
        spannableString.setSpan(foregroundColorSpan, text.length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        TextView immediately_login = (TextView) findCachedView(com.lansanix.hqpayrn.person.R.id.immediately_login);
        Intrinsics.checkExpressionValueIsNotNull((Object) immediately_login, "immediately_login");
        immediately_login.setText(spannableString);
        TextView immediately_login2 = (TextView) findCachedView(com.lansanix.hqpayrn.person.R.id.immediately_login);
        Intrinsics.checkExpressionValueIsNotNull((Object) immediately_login2, "immediately_login");
        // LinkMovementMethod is what routes taps to the ClickableSpan; without it the link would
        // only be colored.
        immediately_login2.setMovementMethod(LinkMovementMethod.getInstance());

        ((Button) findCachedView(com.lansanix.hqpayrn.person.R.id.register_next2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Only a fully valid form triggers the remote username check, and its answer
                // arrives later in onQuery.
                if (RegisterTwoActivity.isFormValid(RegisterTwoActivity.this)) {
                    UserExistsChecker presenter = RegisterTwoActivity.presenterOf(RegisterTwoActivity.this);
                    if (presenter != null) {
                        presenter.checkUserExists(ViewExtKt.getString((EditText) findCachedView(com.lansanix.hqpayrn.person.R.id.et1)));
                    }
                }
            }
        });
    }

    @Override
    public Integer getLayoutId() {
        return com.lansanix.hqpayrn.person.R.layout.activity_register_two;
    }

    // 验证成功后进入第三个界面
    @Override
    public void onQuery(BaseBean<JsonObject> result) {
        Intrinsics.checkParameterIsNotNull(result, "result");
        // The phone comes from the phone_key extra that Launcher.start puts on the intent; if it
        // is missing, throwNpe raises a NullPointerException.
        if (result.isSuccess()) {
            RegisterThreeActivity.Launcher launcher = RegisterThreeActivity.companion;
            String phone = this.getIntent().getStringExtra("phone_key");
            if (phone == null) {
                Intrinsics.throwNpe();
            }

            Intrinsics.checkExpressionValueIsNotNull(phone, "intent.getStringExtra(phone_key)!!");
            EditText editText = (EditText) this.findCachedView(com.lansanix.hqpayrn.person.R.id.et1);
            Intrinsics.checkExpressionValueIsNotNull((Object) editText, "et1");
            // The confirmation fields et3 and et5 are not forwarded, since validateForm required
            // them to equal et2 and et4 before the check was sent.
            String username = ViewExtKt.getString(editText);

            editText = (EditText) this.findCachedView(com.lansanix.hqpayrn.person.R.id.et2);
            Intrinsics.checkExpressionValueIsNotNull((Object) editText, "et2");
            String loginPassword = ViewExtKt.getString(editText);

            editText = (EditText) this.findCachedView(com.lansanix.hqpayrn.person.R.id.et4);
            Intrinsics.checkExpressionValueIsNotNull((Object) editText, "et4");
            String payPassword = ViewExtKt.getString(editText);

            launcher.start(this, phone, username, loginPassword, payPassword);
        } else {
            // On failure the user stays on this screen and sees the result's error message.
            ToastExtKt.toast$default(this, result.getErrorMsg(), 0, 2, null);
        }

    }

    /**
     * Creates the cache on first use, then returns the stored view for an id or looks it up and
     * stores it. A null lookup is stored but still counts as a miss on the next call, because get
     * returns null for it.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<Object, Object>();
        }

        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }

        return view;
    }

    @Override
    public UserExistsChecker createPresenter() {
        // Supplies a new UserExistsChecker to the MvpActivity base.
        return new UserExistsChecker();
    }

    /**
     * Read by the eye-icon listener to choose which way to switch the input types.
     */
    public final boolean isPasswordVisible() {
        return this.passwordVisible;
    }

    public final void setPasswordVisible(boolean passwordVisible) {
        this.passwordVisible = passwordVisible;
    }

    /**
     * Raw map from boxed view ids to the View found for each id; it stays null until the first
     * findCachedView call.
     */
    private HashMap viewCache;

    /**
     * Holds the static start method; the public constructor that takes a DefaultConstructorMarker
     * only delegates to the private one so the static field can be built.
     */
    public static final class Launcher {

        private Launcher() {
        }

        public Launcher(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * A null context makes this a no-op; the phone is stored under phone_key, the key onQuery
         * reads back.
         */
        public final void start(Context context, String phone) {
            Intrinsics.checkParameterIsNotNull(phone, "phone");
            if (context != null) {
                context.startActivity((new Intent(context, RegisterTwoActivity.class)).putExtra("phone_key", phone));
            }

        }
    }
}

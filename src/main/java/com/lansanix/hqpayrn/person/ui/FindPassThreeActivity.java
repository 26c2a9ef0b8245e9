/*
 * Final step of password recovery. The user types a new password twice, in et4 and et5. It is
 * submitted with the name and code received as the name_key and code_key extras. isInputValid
 * requires both fields to be filled, equal and accepted by BillStatus.isStrongPassword before
 * PasswordResetPresenter.resetPassword is called. The presenter answers through onUpdate, which
 * opens PassSuccessActivity on success or toasts the error. A checkbox image switches both fields
 * between two input types, tracked by passwordVisible, and each field also feeds its own strength
 * label.
 */
package com.lansanix.hqpayrn.person.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lansanix.hqpayrn.base.ext.ToastExtKt;
import com.lansanix.hqpayrn.base.ext.ViewExtKt;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.password.PasswordLevelBinder;
import com.lansanix.hqpayrn.common.ui.PassSuccessActivity;
import com.lansanix.hqpayrn.common.ui.MvpActivity;
import com.lansanix.hqpayrn.common.util.BillStatus;
import com.lansanix.hqpayrn.person.R;
import com.lansanix.hqpayrn.person.callback.PersonUpdateCallback;
import com.lansanix.hqpayrn.person.paycode.PasswordResetPresenter;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class FindPassThreeActivity extends MvpActivity<PersonUpdateCallback,PasswordResetPresenter> implements PersonUpdateCallback {

    /**
     * Returns true only when et4 and et5 are both non-empty, identical and strong. Empty fields
     * fail silently. A mismatch such as "abc123" against "abc124" toasts
     * register_login_pass_different. Matching but weak input toasts register_check_pass. Equality
     * is tested first, so a mismatched pair never reaches the strength test.
     */
    private boolean isInputValid() {
        EditText et4 = (EditText) findCachedView(R.id.et4);
        int errOrHint;
        if (!ViewExtKt.isEmpty(et4, true)) {
            EditText et5 = (EditText) findCachedView(R.id.et5);
            if (!ViewExtKt.isEmpty(et5, true)) {
                EditText passwordEdit = (EditText) findCachedView(R.id.et4);
                String password = ViewExtKt.getString(passwordEdit);
                EditText confirmEdit = (EditText) findCachedView(R.id.et5);
                // Intrinsics.areEqual compares with equals and also treats two nulls as equal.
                if (!Intrinsics.areEqual(password, ViewExtKt.getString(confirmEdit))) {
                    errOrHint = R.string.register_login_pass_different;
                } else {
                    EditText strengthEdit = (EditText) findCachedView(R.id.et4);
                    // Strength is judged on et4 alone, which is enough because the two values were
                    // just found equal.
                    if (!BillStatus.Companion.isStrongPassword(ViewExtKt.getString(strengthEdit))) {
                        errOrHint = R.string.register_check_pass;
                    } else {
                        return true;
                    }
                }
                // A shared exit for both error cases, showing whichever message was chosen above.
                ToastExtKt.toast(this, errOrHint, Toast.LENGTH_SHORT);
                return false;
            }
        }
        return false;
    }

    /**
     * Styles the title bar but sets no title text. Wires the back, visibility toggle and submit
     * controls, and binds the strength labels.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        //设置头部背景颜色
        setTitleBarBackground(Color.parseColor("#3479C9"));
        //返回按钮背景颜色
        tintBackButton(Color.WHITE);
        //头部title字体颜色
        setTitleTextColor(Color.WHITE);
        //返回按钮的点击监听
        setBackClickListener(new Function1<View, Unit>() {
            @Override
            public Unit invoke(View view) {
                finish();
                return Unit.INSTANCE;
            }
        });

        ((ImageView) findCachedView(R.id.find_pass_three_cb)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // passwordVisible starts true. The first tap applies type 145 with the
                // button_gx_sel drawable and sets the flag false. The next tap applies 0x81 with
                // button_gx_de and sets it true again. Both fields always change together.
                if (isPasswordVisible()) {
                    EditText et4 = (EditText) findCachedView(R.id.et4);
                    et4.setInputType(145);
                    EditText et5 = (EditText) findCachedView(R.id.et5);
                    et5.setInputType(145);
                    ((ImageView) findCachedView(R.id.find_pass_three_cb)).setBackgroundResource(R.drawable.button_gx_sel);
                    FindPassThreeActivity.this.setPasswordVisible(false);
                } else {
                    EditText et4 = (EditText) findCachedView(R.id.et4);
                    et4.setInputType(0x00000081);
                    EditText et5 = (EditText) findCachedView(R.id.et5);
                    et5.setInputType(0x00000081);
                    ((ImageView) findCachedView(R.id.find_pass_three_cb)).setBackgroundResource(R.drawable.button_gx_de);
                    FindPassThreeActivity.this.setPasswordVisible(true);
                }
                // After the type switch, both cursors are moved to the end of their text so that
                // further typing appends.
                EditText et4 = (EditText) findCachedView(R.id.et4);
                ViewExtKt.moveCursorToEnd(et4);
                EditText et5 = (EditText) findCachedView(R.id.et5);
                ViewExtKt.moveCursorToEnd(et5);
            }
        });

        EditText et4 = (EditText) findCachedView(R.id.et4);
        TextView tv4 = (TextView) findCachedView(R.id.tv4);
        // Each field gets its own label: et4 drives tv4 and et5 drives tv5.
        PasswordLevelBinder.bindLevelView(et4, tv4);
        EditText et5 = (EditText) findCachedView(R.id.et5);
        TextView tv5 = (TextView) findCachedView(R.id.tv5);
        PasswordLevelBinder.bindLevelView(et5, tv5);

        ((Button) findCachedView(R.id.find_pass_three_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Invalid input stops here, because isInputValid has already shown any message.
                if (isInputValid()) {
                    PasswordResetPresenter presenter = getPresenter();
                    if(presenter!=null){
                        String name = getIntent().getStringExtra("name_key");
                        // A missing name_key or code_key extra throws NullPointerException inside
                        // the click handler instead of sending a request.
                        if (name == null) {
                            throw new NullPointerException();
                        } else {
                            String code = getIntent().getStringExtra("code_key");
                            if (code == null) {
                                throw new NullPointerException();
                            } else {
                                EditText et4 = (EditText) findCachedView(R.id.et4);
                                // Sends the name, the CLIENT_SECURITY_PWTCVALID type, the code
                                // from the previous step and the new password from et4. The reply
                                // arrives in onUpdate.
                                presenter.resetPassword(name,"CLIENT_SECURITY_PWTCVALID", code, ViewExtKt.getString(et4));
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public Integer getLayoutId() {
        return R.layout.activity_find_pass_three;
    }

    @Override
    public void onUpdate(BaseBean<String> result) {
        if(result.isSuccess()){
            // On success, opens the shared success screen with the find_pass_user_title and
            // find_success texts. This activity is not finished here.
            PassSuccessActivity.launcher.launch(
                    this,ToastExtKt.getString(R.string.find_pass_user_title,this),
                    ToastExtKt.getString(R.string.find_success,this)
                    );
        }else{
            ToastExtKt.toast(this,result.getErrorMsg(), Toast.LENGTH_SHORT);
        }
    }


    private HashMap viewCache;

    /**
     * Same memoizing lookup as the other steps: the map is created on first use, and a null result
     * is stored and searched for again next time.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View viewCache = (View) this.viewCache.get(id);
        if (viewCache == null) {
            viewCache = this.findViewById(id);
            this.viewCache.put(id, viewCache);
        }
        return viewCache;
    }
    public static final class Launcher {
        /**
         * Does nothing when context is null. The name and code become the name_key and code_key
         * extras that the submit handler requires.
         */
        public final void start(Context context, String name, String code) {
            if (context != null) {
                context.startActivity(new Intent(context, FindPassThreeActivity.class)
                        .putExtra("name_key",name)
                        .putExtra("code_key", code));
            }
        }

        private Launcher() {
        }
    }
    /**
     * A single shared launcher, used by both earlier steps once verification succeeds.
     */
    public static final FindPassThreeActivity.Launcher Companion = new Launcher();


    @Override
    public PasswordResetPresenter createPresenter() {
        return new PasswordResetPresenter();
    }

    // 为true时，点击勾选框会显示密码
    private boolean passwordVisible = true;

    public final boolean isPasswordVisible() {
        return this.passwordVisible;
    }

    /**
     * Only the toggle's click handler writes this; it records which input type the next tap
     * applies.
     */
    public final void setPasswordVisible(boolean passwordVisible) {
        this.passwordVisible = passwordVisible;
    }


}

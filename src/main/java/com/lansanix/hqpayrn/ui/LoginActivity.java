/*
 * Login screen that prefills the account and password, then sends the user to a personal or a
 * merchant login. A number matching the phone pattern goes straight to personal login. Any other
 * name is first checked against the server, and the outcome of that request picks the login path.
 * The presenter answers through onJsonResult for personal logins and onBeanResult for merchant
 * logins, and both call handleLoginResult. On success that method stores tokens in CacheStore and
 * SharedPrefs, registers a push alias and opens the matching main screen.
 */
package com.lansanix.hqpayrn.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lansanix.hqpayrn.AppContext;
import com.lansanix.hqpayrn.R;
import com.lansanix.hqpayrn.base.ext.ToastExtKt;
import com.lansanix.hqpayrn.base.ext.ViewExtKt;
import com.lansanix.hqpayrn.base.http.HttpManager;
import com.lansanix.hqpayrn.base.request.builder.RequestBuilder;
import com.lansanix.hqpayrn.base.util.JsonUtils;
import com.lansanix.hqpayrn.callback.JsonCallback;
import com.lansanix.hqpayrn.common.AppContext2;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.http.HttpModelCallback;
import com.lansanix.hqpayrn.common.prefs.SharedPrefs;
import com.lansanix.hqpayrn.common.ui.MvpActivity;
import com.lansanix.hqpayrn.common.util.CacheStore;
import com.lansanix.hqpayrn.merchant.ui.MerchantMainActivity;
import com.lansanix.hqpayrn.person.ui.PersonMainActivity;
import com.lansanix.hqpayrn.person.ui.RegisterOneActivity;
import com.lansanix.hqpayrn.presenter.LoginPresenter;
import com.lansanix.hqpayrn.jpush.JPushHelper;

import java.util.HashMap;

import kotlin.text.StringsKt;
import java.util.regex.Pattern;

/**
 * 登录界面
 */
public final class LoginActivity extends MvpActivity<JsonCallback, LoginPresenter> implements JsonCallback {
    public static final Companion companion = new Companion();
    /**
     * Loaded from and saved back to "key_login_type", and flipped each time the change-type button
     * is pressed.
     */
    private boolean merchantLogin;
    private HashMap viewCache;

    @Override
    public void initData(Bundle savedInstanceState) {

        this.merchantLogin = SharedPrefs.Companion.getInstance().getBoolean("key_login_type", false);
        EditText accountEdit = (EditText) this.findCachedView(R.id.login_account_edit);
        ImageButton accountClear = (ImageButton) this.findCachedView(R.id.login_account_clear);
        ViewExtKt.setClearView(accountEdit, accountClear);
        EditText passEdit = (EditText) this.findCachedView(R.id.login_pass_edit);
        ImageButton passClear = (ImageButton) this.findCachedView(R.id.login_pass_clear);
        ViewExtKt.setClearView(passEdit, passClear);
        EditText editText = (EditText) this.findCachedView(R.id.login_account_edit);
        // An account passed by the starting intent takes precedence; otherwise the last account
        // that logged in with a token is shown.
        String account = this.getIntent().getStringExtra("login_account_key");
        if (account == null) {
            account = SharedPrefs.getStringWithDefaults(SharedPrefs.Companion.getInstance(), "key_login_last_account", null, 2, null);
        }

        editText.setText(account);
        editText = (EditText) this.findCachedView(R.id.login_pass_edit);
        // Password is prefilled only from the intent and never from stored preferences.
        editText.setText(this.getIntent().getStringExtra("login_pass_key"));
        accountEdit = (EditText) this.findCachedView(R.id.login_account_edit);
        // After the account text is set, the cursor goes to its end so the user can keep typing.
        ViewExtKt.moveCursorToEnd(accountEdit);
        ((Button) this.findCachedView(R.id.login_login)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                LoginActivity.this.validateAndLogin();
            }
        });
        ((Button) this.findCachedView(R.id.login_find_pass)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Passes the current account text on, even when it is empty, to the password-type
                // chooser.
                ForgetTypePassActivity.Companion starter = ForgetTypePassActivity.companion;
                LoginActivity activity = LoginActivity.this;
                EditText accountText = (EditText) LoginActivity.this.findCachedView(R.id.login_account_edit);
                starter.start(activity, ViewExtKt.getString(accountText));
            }
        });
        ((Button) this.findCachedView(R.id.login_person_register)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                RegisterOneActivity.Companion.start(LoginActivity.this);
            }
        });
        ((Button) this.findCachedView(R.id.login_change_type)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ((EditText) LoginActivity.this.findCachedView(R.id.login_account_edit)).setText("");
                ((EditText) LoginActivity.this.findCachedView(R.id.login_pass_edit)).setText("");
                // Both fields are cleared before the type flips, so credentials typed for one type
                // are not reused for the other.
                LoginActivity.this.merchantLogin = !LoginActivity.this.merchantLogin;

                SharedPrefs.Companion.getInstance().putBoolean("key_login_type", LoginActivity.this.merchantLogin);
            }
        });
    }

    /**
     * Both fields must be non-empty, and the account is checked first.
     */
    private final boolean isInputValid() {
        EditText inputEdit = (EditText) this.findCachedView(R.id.login_account_edit);
        if (ViewExtKt.isEmpty(inputEdit, true)) {
            return false;

        }
        inputEdit = (EditText) this.findCachedView(R.id.login_pass_edit);
        return !ViewExtKt.isEmpty(inputEdit, true);
    }

    /**
     * The login response keeps the access token inside a JSON string held in "data", while "id"
     * and "registrationName" are read from the outer content object.
     */
    private final void handleLoginResult(BaseBean<JsonObject> result, boolean isMerchant) {

        if (result.isSuccess()) {

            String uToken = null, userId = null, registrationName = "";
            JsonObject content = result.getContent();
            JsonElement dataElement = content != null ? content.get("data") : null;
            // A missing "data" leaves resultstr null, so nothing is cached and no navigation
            // happens, even on success.
            String resultstr = dataElement != null ? dataElement.getAsString() : null;

            if (resultstr != null) {
                // The string is parsed a second time with the shared Gson instance to reach
                // "uPay_accessToken".
                JsonObject resultarry = (JsonObject) JsonUtils.instance.getGson().fromJson(resultstr, JsonObject.class);
                JsonElement element = (resultarry).get("uPay_accessToken");
                uToken = element != null ? element.getAsString() : null;
                content = result.getContent();
                element = content != null ? content.get("id") : null;
                userId = element != null ? element.getAsString() : null;
                content = result.getContent();
                element = content != null ? content.get("registrationName") : null;
                registrationName = element != null ? element.getAsString() : null;
                // The registration name falls back to an empty string because it is cached and
                // used as the push alias below.
                if (registrationName == null) {
                    registrationName = "";
                }
                // These three values are cached even when the token is null, which overwrites
                // whatever was stored before.
                CacheStore.getInstance().putString("token_upay",uToken);
                CacheStore.getInstance().putString("token_user_id",userId);
                CacheStore.getInstance().putString("registrationName",registrationName);
                Log.i("token_upay:","token_upay:"+(uToken != null ? "***" : null)+"///user_id"+userId+"registrationName:"+registrationName);
                // Only a present token completes the login: the account is remembered, the login
                // flag is set and the main screen opens.
                if (uToken != null) {
                    SharedPrefs.Companion.getInstance().putString("key_login_last_account",
                            ViewExtKt.getString((EditText) this.findCachedView(R.id.login_account_edit)));
                    SharedPrefs.Companion.getInstance().setLoginStatus(true);
                    content = result.getContent();
                    element = content != null ? content.get("id") : null;
                    // A missing "id" is saved as 0.
                    AppContext2.getInstance().saveLogin(element != null ? element.getAsInt() : 0, uToken, registrationName, isMerchant);
                    // The cached user is cleared right after the new login is saved, so the next
                    // read reflects the new account.
                    AppContext2.getInstance().clearUser();
                    JPushHelper pushHelper = JPushHelper.getInstance();
                    Context applicationContext = this.getApplicationContext();
                    JPushHelper.JPushMessage2 message = new JPushHelper.JPushMessage2();
                    message.setType(2);
                    message.setAlias(registrationName);
                    pushHelper.send(applicationContext, 520, message.build());

                    AppContext.getInstance().registerStateListener();
                    Log.i("packagename_new", this.getPackageName());
                    // isMerchant comes from the callback that delivered the result, not from
                    // merchantLogin.
                    if (isMerchant) {
                        this.getActivity();
                        MerchantMainActivity.Companion.start(this);
                    } else {
                        PersonMainActivity.companion.start(this);
                    }

                    // Finished after the main screen starts, so back does not return to login.
                    this.finish();
                }
            }

        } else {
            // A failed response only shows the server error message, and the fields keep their
            // contents.
            ToastExtKt.toast$default(this, result.getErrorMsg(), 0, 2, null);
        }

    }

    /**
     * Accepts exactly 11 digits: a 3-character prefix followed by 8 digits. For example
     * "13812345678" matches as "138" plus "12345678", while "15412345678" fails because 15 cannot
     * be followed by 4.
     */
    public final boolean isPhoneNumber(String num) {
        String regex = "^((13[0-9])|(15[^4])|(18[0-9])|(17[0-8])|(14[5-9])|(166)|(19[8,9]))\\d{8}$";
        return Pattern.compile(regex).matcher(num).matches();
    }

    /**
     * Phone numbers skip the server check and record "typeuser" as false, meaning personal.
     */
    public final void loginWithAccount(String username) {
        if (this.isPhoneNumber(username)) {
            SharedPrefs.Companion.getInstance().putBoolean("typeuser", false);
            LoginPresenter presenter = this.getPresenter();
            if (presenter != null) {
                EditText accountEdit = (EditText) this.findCachedView(R.id.login_account_edit);
                String account = ViewExtKt.getString(accountEdit);
                EditText passEdit = (EditText) this.findCachedView(R.id.login_pass_edit);
                presenter.toUserLoginPhone(account, ViewExtKt.getString(passEdit));
            }

        } else {
            // Non-phone names are resolved asynchronously, and the login call happens in the
            // request callback.
            this.checkAccountExists(username);

        }
    }

    /**
     * Asks the server whether the name exists, and the reply decides the login route.
     */
    public final void checkAccountExists(String username) {
        // 判断是不是商户
        String url = String.format("https://www.payment-service.example/business-platform.web.services.app-individual/api/user/v2/%s/exists", username);
        Log.i("ititit_it",url);
        HttpManager.RequestFactory factory = HttpManager.FACTORY;
        String requestUrl = String.format("https://www.payment-service.example/business-platform.web.services.app-individual/api/user/v2/%s/exists", username);
        // Queued asynchronously, so the callbacks below run later, after this method has returned.
        RequestBuilder.buildDefaults(factory.get(requestUrl), false, 1, null).queue(new HttpModelCallback<BaseBean<JsonObject>>(BaseBean.Companion.getBaseType(JsonObject.class), null, null, 4, null) {
            @Override
            public void beanSuccess(BaseBean<JsonObject> t) {
                BaseBean<JsonObject> result = t;
                // A reply equal to "注册名不存在" is shown as a toast, and no login is started from the
                // success path.
                if (StringsKt.equals(result.getReturn_msg(), "注册名不存在", false)) {
                    Toast.makeText(LoginActivity.this, result.getReturn_msg(), Toast.LENGTH_SHORT)
                            .show();
                }
                JsonObject content = result.getContent();
                if (content != null && content.size() > 0) {
                    content.getAsJsonObject();
                }

            }

            @Override
            public void error(String msg, boolean isTimeout) {
                super.error(msg, isTimeout);
                // A null error message ends the callback with an exception before any routing.
                if (msg == null) {
                    throw new NullPointerException();
                }
                if (StringsKt.contains(msg, "个人", false)) {
                    SharedPrefs.Companion.getInstance().putBoolean("typeuser", false);
                    LoginPresenter presenter = LoginActivity.this.getPresenter();
                    if (presenter != null) {
                        EditText accountEdit = (EditText) LoginActivity.this.findCachedView(R.id.login_account_edit);
                        String account = ViewExtKt.getString(accountEdit);
                        EditText passEdit = (EditText) LoginActivity.this.findCachedView(R.id.login_pass_edit);
                        presenter.toUserLoginPhone(account, ViewExtKt.getString(passEdit));
                    }
                } else if (!isTimeout) {
                    // The merchant route records "typeuser" as true and logs in with the fixed
                    // operator name "admin" and the typed password.
                    SharedPrefs.Companion.getInstance().putBoolean("typeuser", true);
                    LoginPresenter presenter = LoginActivity.this.getPresenter();
                    if (presenter != null) {
                        EditText accountEdit = (EditText) LoginActivity.this.findCachedView(R.id.login_account_edit);
                        String account = ViewExtKt.getString(accountEdit);
                        EditText passEdit = (EditText) LoginActivity.this.findCachedView(R.id.login_pass_edit);
                        presenter.toMerchantLogin(account, "admin", ViewExtKt.getString(passEdit));
                    }
                } else {
                    // A timeout only shows the message, and the user has to press login again.
                    Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                }

            }
        }, false);
    }

    private void validateAndLogin() {
        if (this.isInputValid()) {
            EditText accountEdit = (EditText) this.findCachedView(R.id.login_account_edit);
            // The raw editable text is used here, while the presenter calls above read the field
            // through ViewExtKt.getString.
            String username = accountEdit.getEditableText().toString();
            this.loginWithAccount(username);
        }
    }

    @Override
    public LoginPresenter createPresenter() {
        return new LoginPresenter();
    }

    @Override
    public boolean shouldCancelLoadDialog(Object any) {
        // Returning false tells the base class not to cancel the loading dialog for any result.
        return false;
    }

    @Override
    public Integer getLayoutId() {
        return R.layout.new_login_layout;
    }

    @Override
    public void onJsonResult(BaseBean<JsonObject> result) {
        // Personal login results arrive here and are handled with isMerchant false.
        this.handleLoginResult(result, false);
    }

    /*商户登入结果*/
    @Override
    public void onBeanResult(BaseBean<JsonObject> result) {
        // Merchant login results use the same handler with isMerchant true.
        this.handleLoginResult(result, true);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Bit 2 of mask clears login and bit 4 clears pass. For example mask 6 starts the screen
         * with both extras null, so initData falls back to the saved account and leaves the
         * password empty.
         */
        public static void startDefault$default(LoginActivity.Companion starter, Context context, String login, String pass, int mask, Object marker) {
            if ((mask & 2) != 0) {
                login = null;
            }

            if ((mask & 4) != 0) {
                pass = null;
            }

            starter.start(context, login, pass);
        }

        public final void start(Context context, String login, String pass) {
            // Puts the account and password under the keys initData reads, along with two intent
            // flags.
            context.startActivity((new Intent(context, LoginActivity.class)).addFlags(67108864).addFlags(268435456).putExtra("login_account_key", login).putExtra("login_pass_key", pass));
        }
    }

    /**
     * Same lazy id-to-view cache as the other screens, and a null lookup result is retried on the
     * next call.
     */
    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(viewId);
        if (view == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }

        return view;
    }
}

/*
 * PayCounterLauncher packs the amount, order code, channel mask, remark and recharge flag into the
 * intent. initData reads them back with defaults, shows the amount and remark, hides the channels
 * the mask leaves out, and wires each channel button to PayPresenter. The presenter answers
 * through onOrderResult, onOrderJson or onError, and only a successful onOrderResult sets
 * RESULT_OK and closes the screen.
 */
package com.lansanix.hqpayrn.common.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.lansanix.hqpayrn.R;
import com.lansanix.hqpayrn.base.ext.ToastExtKt;
import com.lansanix.hqpayrn.base.ext.ViewExtKt;
import com.lansanix.hqpayrn.base.util.StringUtils;
import com.lansanix.hqpayrn.common.AppContext2;
import com.lansanix.hqpayrn.common.account.PayPresenter;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.bean.LoginBean;
import com.lansanix.hqpayrn.common.contract.PayCallbackView;

import kotlin.Unit;

/**
 * Pay counter for an order (outTradeNo): shows the amount and offers the pay channels of the
 * payTypes mask (1 balance with the pay password, 2 WeChat, 4 Alipay); a paid order returns RESULT_OK.
 */
public final class PersonChCounterActivity extends MvpActivity<PayCallbackView, PayPresenter> implements PayCallbackView {
    public static final PayCounterLauncher launcher = new PayCounterLauncher();
    private static final String AMOUNT_KEY = "amount_key";
    private static final String CODE_KEY = "code_key";
    private static final String TYPES_KEY = "types_key";
    private static final String REMARK_KEY = "remark_key";
    private static final String RECHARGE_KEY = "recharge_key";

    private double amount;
    private String code;
    private String remark;
    private boolean recharge;

    @Override
    public Integer getLayoutId() {
        return R.layout.activity_person_ch_counter;
    }

    @Override
    public PayPresenter createPresenter() {
        return new PayPresenter();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitleRes(R.string.pay_counter_title);
        setBackClickListener(v -> {
            finish();
            return Unit.INSTANCE;
        });
        Intent intent = getIntent();
        amount = intent.getDoubleExtra(AMOUNT_KEY, 0.0);
        code = intent.getStringExtra(CODE_KEY);
        remark = intent.getStringExtra(REMARK_KEY);
        recharge = intent.getBooleanExtra(RECHARGE_KEY, false);
        // A missing mask defaults to 7 (1|2|4), so all three channels show.
        int payTypes = intent.getIntExtra(TYPES_KEY, 7);
        // A null code or remark becomes an empty string, so the presenter never gets null for
        // either.
        if (code == null) {
            code = "";
        }
        if (remark == null) {
            remark = "";
        }
        ((TextView) findViewById(R.id.pcc_amount)).setText(getString(R.string.money_symbol_params, StringUtils.instance.formatDouble(amount, 2)));
        ((TextView) findViewById(R.id.pcc_remark)).setText(remark);
        // The issuer id is fixed when the screen opens. The balance click reads the request name
        // and merchant flag from this same session object at click time.
        final LoginBean user = AppContext2.getInstance().getUser();
        final String issuer = String.valueOf(user.getId());
        // The password field and the balance button share bit 1; for example, payTypes 5 (1|4)
        // shows them and Alipay but hides WeChat.
        int balance = (payTypes & 1) != 0 ? View.VISIBLE : View.GONE;
        findViewById(R.id.pcc_pass).setVisibility(balance);
        findViewById(R.id.pcc_balance).setVisibility(balance);
        findViewById(R.id.pcc_wechat).setVisibility((payTypes & 2) != 0 ? View.VISIBLE : View.GONE);
        findViewById(R.id.pcc_alipay).setVisibility((payTypes & 4) != 0 ? View.VISIBLE : View.GONE);
        findViewById(R.id.pcc_balance).setOnClickListener(v -> {
            EditText pass = (EditText) findViewById(R.id.pcc_pass);
            PayPresenter presenter = getPresenter();
            // If the password is empty or there is no presenter, nothing is sent.
            if (!ViewExtKt.isEmpty(pass, true) && presenter != null) {
                presenter.payWithPassword(user.getRequestName(user.isMerchant()), issuer, code, amount, ViewExtKt.getString(pass), user.isMerchant());
            }
        });
        findViewById(R.id.pcc_wechat).setOnClickListener(v -> {
            PayPresenter presenter = getPresenter();
            if (presenter == null) {
                return;
            }
            // The recharge flag from the intent picks the recharge order instead of the plain
            // payment, with the same issuer, code, amount and remark.
            if (recharge) {
                presenter.rechargeWechat(issuer, code, amount, remark);
            } else {
                presenter.payWechat(issuer, code, amount, remark);
            }
        });
        findViewById(R.id.pcc_alipay).setOnClickListener(v -> {
            PayPresenter presenter = getPresenter();
            if (presenter == null) {
                return;
            }
            if (recharge) {
                presenter.rechargeAlipay(issuer, code, amount, remark);
            } else {
                presenter.payAlipay(issuer, code, amount, remark);
            }
        });
    }

    @Override
    public void onOrderResult(BaseBean<String> result) {
        if (result.isSuccess()) {
            // RESULT_OK is set only here. A failure keeps the counter open and shows the message,
            // and Back leaves the default canceled result.
            setResult(RESULT_OK);
            finish();
        } else {
            ToastExtKt.toast(this, result.getErrorMsg(), 0);
        }
    }

    /** The WeChat order, which the WeChat app would take over through the open SDK with the app's WeChat AppID (not carried by the code). */
    @Override
    public void onOrderJson(JsonObject order) {
        ToastExtKt.toast(this, order.toString(), 0);
    }

    /** The Alipay order string (or an error text), which the Alipay app would take over. */
    @Override
    public void onError(String message) {
        ToastExtKt.toast(this, message, 0);
    }

    /** Starts the counter for a result; payTypes is the mask of offered channels, recharge picks the recharge order endpoints. */
    public static final class PayCounterLauncher {
        /**
         * The extra keys are the constants initData reads, so the launcher and the screen stay in
         * step.
         */
        private Intent intent(Activity from, double amount, String code, int payTypes, String remark, boolean recharge) {
            return new Intent(from, PersonChCounterActivity.class)
                    .putExtra(AMOUNT_KEY, amount)
                    .putExtra(CODE_KEY, code)
                    .putExtra(TYPES_KEY, payTypes)
                    .putExtra(REMARK_KEY, remark)
                    .putExtra(RECHARGE_KEY, recharge);
        }

        public void startForResult(int requestCode, Activity activity, double amount, String code, int payTypes, String remark, boolean recharge) {
            activity.startActivityForResult(intent(activity, amount, code, payTypes, remark, recharge), requestCode);
        }

        public void startForResultFromFragment(int requestCode, Fragment fragment, double amount, String code, int payTypes, String remark, boolean recharge) {
            Activity activity = fragment.getActivity();
            // A fragment with no activity starts nothing; otherwise the result goes to the
            // fragment's onActivityResult under requestCode.
            if (activity != null) {
                fragment.startActivityForResult(intent(activity, amount, code, payTypes, remark, recharge), requestCode);
            }
        }
    }
}

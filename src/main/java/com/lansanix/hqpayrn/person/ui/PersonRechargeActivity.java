/*
 * The click handler checks the typed amount and asks ChargePresenter to create a charge for the
 * current user; onNotice gets the order number and opens PersonChCounterActivity for a result. The
 * amount is kept in a field between these steps, because the counter needs it and the callback
 * carries only the order number. When the counter returns RESULT_OK, the shared PersonPresenter
 * reloads the balance and this screen closes; any other result leaves it open.
 */
package com.lansanix.hqpayrn.person.ui;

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
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.ui.MvpActivity;
import com.lansanix.hqpayrn.common.ui.PersonChCounterActivity;
import com.lansanix.hqpayrn.person.PersonPresenter;
import com.lansanix.hqpayrn.person.R;
import com.lansanix.hqpayrn.person.callback.PersonNoticeCallback;
import com.lansanix.hqpayrn.person.paycode.ChargePresenter;

import kotlin.Unit;

/** Private user's recharge: an amount creates a charge order (POST charges), which the pay counter then pays. */
public final class PersonRechargeActivity extends MvpActivity<PersonNoticeCallback, ChargePresenter> implements PersonNoticeCallback {
    public static final Launcher Companion = new Launcher();
    /**
     * Request code that links the counter's answer back to onActivityResult.
     */
    private static final int PAY_REQUEST = 100;

    private EditText moneyInput;
    /**
     * Set on each valid tap and read later in onNotice to pass the amount to the counter.
     */
    private double amount;

    /**
     * Shortcut to Companion.start; a null context starts nothing.
     */
    public static void launch(Context context) {
        Companion.start(context);
    }

    @Override
    public Integer getLayoutId() {
        return R.layout.activity_person_recharge;
    }

    @Override
    public ChargePresenter createPresenter() {
        return new ChargePresenter();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitleRes(R.string.recharge_title);
        setBackClickListener(v -> {
            finish();
            return Unit.INSTANCE;
        });
        moneyInput = findViewById(R.id.recharge_money);
        ((Button) findViewById(R.id.recharge_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewExtKt.isEmpty(moneyInput, true)) {
                    return;
                }
                String money = ViewExtKt.getString(moneyInput);
                // Text that fails DateUtils.isMoney shows recharge_money_hint3 and is never
                // parsed.
                if (!DateUtils.isMoney(money)) {
                    ToastExtKt.toast(PersonRechargeActivity.this, R.string.recharge_money_hint3, 0);
                    return;
                }
                amount = Double.parseDouble(money);
                // A zero amount such as "0.00", if it passes the format check, parses to 0.0 and
                // is stopped here with recharge_money_hint5.
                if (amount == 0.0) {
                    ToastExtKt.toast(PersonRechargeActivity.this, R.string.recharge_money_hint5, 0);
                    return;
                }
                ChargePresenter presenter = getPresenter();
                // If getPresenter returns null the tap is dropped without a request.
                if (presenter != null) {
                    presenter.createCharge(AppContext2.getInstance().getUser().getRegisterName(), amount);
                }
            }
        });
    }

    @Override
    public void onNotice(BaseBean<String> result) {
        // A success with null content counts as a failure and shows the error message.
        if (result.isSuccess() && result.getContent() != null) {
            // The content is the charge order number; WeChat (2) and Alipay (4) can pay it.
            PersonChCounterActivity.launcher.startForResult(PAY_REQUEST, this, amount, result.getContent(), 6,
                    ToastExtKt.getString(R.string.recharge_pay_title, this), true);
        } else {
            ToastExtKt.toast(this, result.getErrorMsg(), 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed payment keeps this screen open for another try; only RESULT_OK
        // reloads the balance and closes it.
        if (requestCode == PAY_REQUEST && resultCode == RESULT_OK) {
            PersonPresenter.getInstance().refreshWithdrawable();
            finish();
        }
    }

    public static final class Launcher {
        private Launcher() {
        }

        /** A null context starts nothing. */
        public final void start(Context context) {
            if (context != null) {
                context.startActivity(new Intent(context, PersonRechargeActivity.class));
            }
        }
    }
}

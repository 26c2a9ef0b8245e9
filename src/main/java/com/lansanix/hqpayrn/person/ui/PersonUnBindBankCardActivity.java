/*
 * Lets the user unbind a bank card after confirming with an SMS code, then returns the card id to
 * the activity that started it. The Launcher starts it for a result with the card id, number, logo
 * path and bank name as extras, and initData shows these and wires two buttons. The first asks
 * UnbindCardPresenter to send a code, and a successful onSmsSent starts a countdown of 120 on that
 * button. The second sends the typed code and the card id to unbindCard. onAction always resets
 * the countdown before handling the result, while showError resets it only for the unBindCard
 * token.
 */
package com.lansanix.hqpayrn.person.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansanix.hqpayrn.base.ext.ToastExtKt;
import com.lansanix.hqpayrn.base.ext.ViewExtKt;
import com.lansanix.hqpayrn.base.util.CountdownTimer;
import com.lansanix.hqpayrn.base.util.StringUtils;
import com.lansanix.hqpayrn.common.AppContext2;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.ui.MvpActivity;
import com.lansanix.hqpayrn.person.R;
import com.lansanix.hqpayrn.person.callback.PersonActionCallback;
import com.lansanix.hqpayrn.person.paycode.UnbindCardPresenter;

import com.squareup.picasso.Picasso;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import java.util.HashMap;

public final class PersonUnBindBankCardActivity extends MvpActivity<PersonActionCallback, UnbindCardPresenter>
        implements PersonActionCallback {

    /**
     * Shared launcher instance; its constructor is private.
     */
    public static final PersonUnBindBankCardActivity.Launcher launcher = new PersonUnBindBankCardActivity.Launcher();
    private HashMap viewCache;

    /**
     * The countdown running on the get-code button, or null; at most one exists because
     * startCountDown disposes the previous one first.
     */
    private CountdownTimer countDown;

    @Override
    public Integer getLayoutId() {
        return R.layout.activity_unbind_bank;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // setBackClickListener takes a Kotlin function, hence the BackClickAction wrapper.
        this.setBackClickListener(new PersonUnBindBankCardActivity.BackClickAction());
        // Stays null when the bank_url_key extra is absent or blank. A null value
        // is passed on below and loads no image.
        String url = null;
        if (getIntent().getStringExtra("bank_url_key") != null) {
            String tar = this.getIntent().getStringExtra("bank_url_key");
            if (!StringsKt.isBlank(tar)) {
                // The extra holds a path that is appended to the service host, so a value such as
                // "/img/a.png" becomes the host followed by that path.
                url = "https://www.wallet-service.example" + this.getIntent().getStringExtra("bank_url_key");
            }
        }
        Picasso.with(this)
                .load(url)
                .into((ImageView) this.findCachedView(R.id.unbind_i1));

        ((TextView) this.findCachedView(R.id.unbind_bankName)).setText((CharSequence) this.getIntent().getStringExtra("bank_name_key"));
        TextView unbind_t2 = (TextView) this.findCachedView(R.id.unbind_t2);
        StringUtils.Companion stringUtils = StringUtils.instance;
        String bankno = this.getIntent().getStringExtra("bank_no_key");
        // The number is shown masked by StringUtils.maskIdCard rather than in full.
        CharSequence maskedNo = (CharSequence) stringUtils.maskIdCard(bankno);
        unbind_t2.setText(maskedNo);


        ((Button) this.findCachedView(R.id.unbind_b1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When no presenter is attached the click does nothing.
                UnbindCardPresenter presenter = PersonUnBindBankCardActivity.this.getPresenter();
                if (presenter != null) {
                    presenter.sendVerifyCode(AppContext2.getInstance().getUser().getRegisterName());
                }

            }
        });
        ((Button) this.findCachedView(R.id.unbind_b2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PersonUnBindBankCardActivity.this.isBankNoValid()) {
                    UnbindCardPresenter presenter = PersonUnBindBankCardActivity.this.getPresenter();
                    if (presenter != null) {
                        String registerName = AppContext2.getInstance().getUser().getRegisterName();
                        EditText codeInput = (EditText) PersonUnBindBankCardActivity.this.findCachedView(R.id.unbind_e3);
                        // With no id_key extra the card id falls back to -1, and onAction returns
                        // the same fallback to the caller.
                        presenter.unbindCard(registerName, ViewExtKt.getString(codeInput), PersonUnBindBankCardActivity.this.getIntent().getIntExtra("id_key", -1));
                    }
                }
            }
        });
    }

    /**
     * Checks the SMS code field unbind_e3 and returns true only when it is not empty, so an empty
     * code never reaches the presenter.
     */
    private final boolean isBankNoValid() {
        EditText codeInput = (EditText) this.findCachedView(R.id.unbind_e3);
        return !ViewExtKt.isEmpty(codeInput, true);
    }

    @Override
    public void onSmsSent(BaseBean<String> result) {
        if (result.isSuccess()) {
            // Runs only after a successful send; the button label passed to the timer comes from
            // register_get_code.
            this.startCountDown(120L);
        } else {
            // default-argument form of the toast helper
            ToastExtKt.toast$default(this, result.getErrorMsg(), 0, 2, null);
        }

    }

    @Override
    public void onAction(BaseBean<String> result) {
        // Resets any running countdown before handling the result, success or not.
        if (this.countDown != null) {
            CountdownTimer timer = this.countDown;
            timer.reset();
        }

        if (result.isSuccess()) {
            // The result carries the card id under "cardId"; on failure only a toast is shown and
            // the screen stays open.
            Intent intent = new Intent();
            intent.putExtra("cardId", this.getIntent().getIntExtra("id_key", -1));
            this.setResult(RESULT_OK, intent);
            this.finish();
        } else {
            ToastExtKt.toast$default(this, result.getErrorMsg(), 0, 2, null);
        }

    }

    @Override
    public UnbindCardPresenter createPresenter() {
        return new UnbindCardPresenter();
    }

    /**
     * Disposes any earlier timer first, then builds a new one bound to the get-code button with
     * the get-code label.
     */
    private final void startCountDown(long time) {
        this.cancelCountDown();
        Button getCodeButton = (Button) this.findCachedView(R.id.unbind_b1);
        String label = ToastExtKt.getString(R.string.register_get_code, this);
        this.countDown = new CountdownTimer(time, getCodeButton, label);
        if (this.countDown != null) {
            CountdownTimer timer = this.countDown;
            timer.start();
        }

    }

    private final void cancelCountDown() {
        if (this.countDown != null) {
            CountdownTimer timer = this.countDown;
            timer.dispose();
        }

        this.countDown = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing here ties the countdown's lifetime to the activity's.
        this.cancelCountDown();
    }

    @Override
    public void showError(String msg, Object token) {
        super.showError(msg, token);
        // Only errors tagged with the unBindCard token reset the countdown; other errors leave it
        // running.
        if ("unBindCard".equals(token) && this.countDown != null) {
            CountdownTimer timer = this.countDown;
            timer.reset();
        }

    }

    /**
     * Same per-id view cache as the list activities: a map built on first use, with findViewById
     * called only on a miss.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    public static final class Launcher {
        private Launcher() {
        }

        /**
         * A null activity starts nothing; otherwise the result comes back to the activity's
         * onActivityResult under requestCode.
         */
        public final void launch(int requestCode, Activity activity, int cardId, String bankNo, String bankUrl, String bankName) {

            if (activity != null) {
                Intent intent = (new Intent(activity, PersonUnBindBankCardActivity.class)).putExtra("id_key", cardId).putExtra("bank_no_key", bankNo).putExtra("bank_url_key", bankUrl).putExtra("bank_name_key", bankName);
                activity.startActivityForResult(intent, requestCode);
            }

        }

    }

    /**
     * Adapts the back action to Kotlin's one-argument function type; super(1) gives the lambda
     * arity 1, and invoke finishes the activity and returns Unit.
     */
    private final class BackClickAction extends Lambda<Unit> implements Function1<View, Unit> {

        BackClickAction() {
            super(1);
        }

        @Override
        public Unit invoke(View view) {
            this.onBackClick(view);
            return Unit.INSTANCE;
        }

        public final void onBackClick(View it) {
            PersonUnBindBankCardActivity.this.finish();
        }
    }
}

/*
 * Takes the holder name, ID card and card number from the launching Intent, masks the card number
 * for display, checks the typed phone number and passes everything to BankBindPresenter, which
 * answers in onResult. The Launcher writes the extras under the private keys that initData and the
 * click handler read back, so a key must change in both places together. On success the shared
 * PersonPresenter reloads the accounts, then the activity jumps back to the target class and
 * closes itself.
 */
package com.lansanix.hqpayrn.person.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansanix.hqpayrn.base.ext.ToastExtKt;
import com.lansanix.hqpayrn.base.ext.ViewExtKt;
import com.lansanix.hqpayrn.base.util.DateUtils;
import com.lansanix.hqpayrn.base.util.StringUtils;
import com.lansanix.hqpayrn.common.AppContext2;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.ui.MvpActivity;
import com.lansanix.hqpayrn.person.PersonPresenter;
import com.lansanix.hqpayrn.person.R;
import com.lansanix.hqpayrn.person.callback.PersonSmsCallback;
import com.lansanix.hqpayrn.person.paycode.BankBindPresenter;
import com.squareup.picasso.Picasso;

import kotlin.Unit;

/**
 * Second step of binding a bank card: shows the card from step one, takes the bank's reserved
 * phone number and sends the binding (POST bindRedirct). Success returns to the screen that
 * started the binding (PersonBindBankOneActivity.launcher.getTargetClass()) with "from"="bandBankCard".
 */
public final class PersonBindBankTwoActivity extends MvpActivity<PersonSmsCallback, BankBindPresenter> implements PersonSmsCallback {
    /**
     * Launcher's constructor is private, so only code inside this activity can create one; other
     * screens reach start() through this field.
     */
    public static final Launcher Companion = new Launcher();
    /**
     * Keys shared by Launcher.start, which writes the extras, and initData and the click handler,
     * which read them.
     */
    private static final String NAME_KEY = "name_key";
    private static final String ID_CARD_KEY = "id_card_key";
    private static final String CARD_NO_KEY = "card_no_key";
    private static final String ICON_URL_KEY = "icon_url_key";
    private static final String IS_REAL_NAME_KEY = "is_real_name_key";

    /**
     * Kept as a field because the click listener reads it after initData has returned.
     */
    private EditText phoneInput;

    @Override
    public Integer getLayoutId() {
        return R.layout.activity_bind_bank_two;
    }

    @Override
    public BankBindPresenter createPresenter() {
        return new BankBindPresenter();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitleRes(R.string.add_bink_title);
        // The back button closes only this step; the lambda returns Unit.INSTANCE because the
        // listener is a Kotlin function type.
        setBackClickListener(v -> {
            finish();
            return Unit.INSTANCE;
        });
        String iconUrl = getIntent().getStringExtra(ICON_URL_KEY);
        // A null or empty icon path leaves the layout's default image; any other value is appended
        // to a fixed host and loaded by Picasso.
        if (!TextUtils.isEmpty(iconUrl)) {
            Picasso.with(this).load("https://www.service.example" + iconUrl).into((ImageView) findViewById(R.id.bind_two_icon));
        }
        ((TextView) findViewById(R.id.bind_two_card)).setText(StringUtils.instance.maskIdCard(getIntent().getStringExtra(CARD_NO_KEY)));
        // The only field the user fills here; every other value sent comes from the Intent.
        phoneInput = findViewById(R.id.bind_two_phone);
        ((Button) findViewById(R.id.bind_two_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field stops the tap here, before the format check and before any
                // request.
                if (ViewExtKt.isEmpty(phoneInput, true)) {
                    return;
                }
                String phone = ViewExtKt.getString(phoneInput);
                // A phone number that fails DateUtils.isPhone shows register_phone_error and sends
                // nothing.
                if (!DateUtils.isPhone(phone)) {
                    ToastExtKt.toast(PersonBindBankTwoActivity.this, R.string.register_phone_error, 0);
                    return;
                }
                BankBindPresenter presenter = getPresenter();
                // If getPresenter returns null the tap is silently dropped.
                if (presenter != null) {
                    Intent intent = getIntent();
                    // The register name comes from AppContext2's current user; name, ID card and
                    // card number are the step-one values carried in the extras, and only the
                    // phone is typed here.
                    presenter.bindBankCard(AppContext2.getInstance().getUser().getRegisterName(),
                            intent.getStringExtra(NAME_KEY), intent.getStringExtra(ID_CARD_KEY), phone,
                            intent.getStringExtra(CARD_NO_KEY), "");
                }
            }
        });
    }

    @Override
    public void onResult(BaseBean<String> result) {
        // On failure the server's message is shown and the screen stays open, so the user can
        // correct the number and retry.
        if (!result.isSuccess()) {
            ToastExtKt.toast(this, result.getErrorMsg(), 0);
            return;
        }
        ToastExtKt.toast(this, R.string.add_bink_success, 0);
        // Card count and real-name state change with the new card.
        PersonPresenter.getInstance().refreshWithdrawable();
        // With no target class set, nothing is started and the activity only finishes.
        Class<?> target = PersonBindBankOneActivity.launcher.getTargetClass();
        if (target != null) {
            // CLEAR_TOP with SINGLE_TOP removes every activity above an existing target instance
            // in the task and hands it this Intent, so it receives the "from" extra instead of
            // being recreated.
            startActivity(new Intent(this, target).putExtra("from", "bandBankCard")
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        }
        // Runs whether or not a target was started, so a successful binding always leaves this
        // step.
        finish();
    }

    public static final class Launcher {
        private Launcher() {
        }

        /**
         * Puts every argument into the Intent under its key; initData and the click handler read
         * the values back.
         */
        public final void start(Activity activity, String name, String idCard, String cardNo, String iconUrl, boolean isRealName) {
            activity.startActivity(new Intent(activity, PersonBindBankTwoActivity.class)
                    .putExtra(NAME_KEY, name)
                    .putExtra(ID_CARD_KEY, idCard)
                    .putExtra(CARD_NO_KEY, cardNo)
                    .putExtra(ICON_URL_KEY, iconUrl)
                    .putExtra(IS_REAL_NAME_KEY, isRealName));
        }
    }
}

/*
 * Handles the first step of binding a bank card by collecting a name (bank_e1), an ID number
 * (bank_e2) and a card number (bank_e3). The stored user's legal name and ID number are prefilled,
 * and they stay fixed or editable depending on the isRealName extra. The button runs validateInput
 * and asks CardBinPresenter for a card-bin lookup. The JSON reply is handled in onJson, which
 * pulls out the bank icon URL and passes the three field values on to PersonBindBankTwoActivity.
 * BindBankStarter stores targetClass in a static field shared by all instances.
 */
package com.lansanix.hqpayrn.person.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lansanix.hqpayrn.base.ext.ToastExtKt;
import com.lansanix.hqpayrn.base.ext.ViewExtKt;
import com.lansanix.hqpayrn.base.util.ColorUtils;
import com.lansanix.hqpayrn.base.util.DateUtils;
import com.lansanix.hqpayrn.base.util.StringUtils;
import com.lansanix.hqpayrn.common.AppContext2;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.ui.MvpActivity;
import com.lansanix.hqpayrn.person.R;
import com.lansanix.hqpayrn.person.callback.PersonJsonCallback;
import com.lansanix.hqpayrn.person.paycode.CardBinPresenter;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.HashMap;

public final class PersonBindBankOneActivity extends MvpActivity<PersonJsonCallback, CardBinPresenter> implements PersonJsonCallback {

    public static final BindBankStarter launcher = new BindBankStarter();
    private static final String IS_REAL_NAME_KEY = "is_real_name_key";
    /**
     * Static so that the value set by the starter before launch is held beyond the start call, for
     * every instance.
     */
    private static Class<?> targetClass;

    /**
     * Read from the launch intent in initData. When true, the name and ID fields stay editable and
     * the ID format is always checked.
     */
    private boolean isRealName;
    /**
     * Both values are read once, when the activity object is constructed, from the current user
     * info.
     */
    private final String legalName = AppContext2.getInstance().getUserInfo().getLegalName();
    private final String idCard = AppContext2.getInstance().getUserInfo().getIdCard();
    private HashMap viewCache;

    /**
     * Returns false at the first empty field, checking in the order name, ID, card number. Only
     * the ID field gets a format check, which shows its own toast on failure.
     */
    private boolean validateInput() {

        EditText bank_e1 = (EditText) findCachedView(R.id.bank_e1);
        if (ViewExtKt.isEmpty(bank_e1, true)) return false;
        EditText bank_e2 = (EditText) findCachedView(R.id.bank_e2);
        if (ViewExtKt.isEmpty(bank_e2, true)) return false;
        // For example, with isRealName false and a stored idCard, checkIdCard is false, so the
        // prefilled and locked ID skips isIdCard.
        boolean checkIdCard = isRealName | StringsKt.isBlank(idCard);
        bank_e2 = (EditText) findCachedView(R.id.bank_e2);
        if (checkIdCard & !DateUtils.isIdCard(ViewExtKt.getString(bank_e2))) {
            ToastExtKt.toast$default(this, R.string.add_bink_idCard_hint1, 0, 2, null);
            return false;
        }
        EditText bank_e3 = (EditText) findCachedView(R.id.bank_e3);
        if (ViewExtKt.isEmpty(bank_e3, true)) return false;
        return true;
    }

    @Override
    public void initData(Bundle saveInstanceState) {
        setBackClickListener(new Function1<View, Unit>() {

            @Override
            public Unit invoke(View view) {
                onBackClicked(view);
                return Unit.INSTANCE;
            }

            public final void onBackClicked(View it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                finish();
            }
        });

        isRealName = getIntent().getBooleanExtra(IS_REAL_NAME_KEY, false);
        EditText bank_e1 = (EditText) findCachedView(R.id.bank_e1);
        // The name field is always prefilled, even when it is hidden, so onJson can still read the
        // name from bank_e1.
        bank_e1.setText(legalName);
        // The editable name row is shown when the flow is real-name or no name is stored.
        // Otherwise the stored name appears only as highlighted label text.
        if (isRealName | StringsKt.isBlank(legalName)) {
            TextView bank_t1 = (TextView) findCachedView(R.id.bank_t1);
            bank_t1.setVisibility(View.GONE);
            LinearLayout bank_l1 = (LinearLayout) findCachedView(R.id.bank_l1);
            bank_l1.setVisibility(View.VISIBLE);
            bank_e1 = (EditText) findCachedView(R.id.bank_e1);
            ViewExtKt.moveCursorToEnd(bank_e1);
        } else {
            TextView bank_t1 = (TextView) findCachedView(R.id.bank_t1);
            bank_t1.setVisibility(View.VISIBLE);
            bank_t1.setText(StringUtils.instance.highlightText(this, R.string.add_bink_hint, legalName, ColorUtils.instance.getColor(this, R.color.txt_color_2b)));
            LinearLayout bank_l1 = (LinearLayout) findCachedView(R.id.bank_l1);
            bank_l1.setVisibility(View.GONE);
        }
        // The ID is prefilled and locked only in the case where validateInput skips the format
        // check.
        if (!isRealName & !StringsKt.isBlank(idCard)) {
            EditText bank_e2 = (EditText) findCachedView(R.id.bank_e2);
            bank_e2.setText(idCard);
            bank_e2 = (EditText) findCachedView(R.id.bank_e2);
            ViewExtKt.disableClick(bank_e2);
        }

        findCachedView(R.id.bank_b1).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The card-bin query is sent only after validation passes, and it is skipped if
                // the presenter is null.
                if (PersonBindBankOneActivity.this.validateInput()) {
                    CardBinPresenter cardBinPresenter = getPresenter();
                    if (cardBinPresenter != null)
                        cardBinPresenter.queryCardBin(AppContext2.getInstance().getUser().getRegisterName(),
                                ViewExtKt.getString((EditText) findCachedView(R.id.bank_e3)));
                }
            }
        });
    }

    @Override
    public void onJson(BaseBean<JsonObject> result) {
        Intrinsics.checkParameterIsNotNull(result, "result");
        if (result.isSuccess()) {
            String url;
            JsonObject content = result.getContent();
            JsonElement bankElement;
            JsonObject bank;
            JsonElement jsonElement;
            // If any link in content.bank.iconUrl is missing, url falls back to an empty string,
            // so the next step is still started.
            if (content == null || (bankElement = content.get("bank")) == null
                    || (bank = bankElement.getAsJsonObject()) == null
                    || (jsonElement = bank.get("iconUrl")) == null || ((url = jsonElement.getAsString()) == null))
                url = "";
            // The three values are read from the fields when the reply arrives, not when the
            // button was pressed.
            PersonBindBankTwoActivity.Companion.start(PersonBindBankOneActivity.this,
                    ViewExtKt.getString((EditText) findCachedView(R.id.bank_e1)),
                    ViewExtKt.getString((EditText) findCachedView(R.id.bank_e2)),
                    ViewExtKt.getString((EditText) findCachedView(R.id.bank_e3)), url, isRealName);
        } else {
            // On failure the server's error message is shown and the user stays on this screen.
            ToastExtKt.toast$default(this, result.getErrorMsg(), 0, 2, null);
        }
    }

    @Override
    public Integer getLayoutId() {
        return R.layout.activity_bind_bank_one;
    }

    public static final class BindBankStarter {
        private BindBankStarter() {}

        // Falls back to the calling activity's class when the target class argument is defaulted (bit 4).
        public static void start$default(BindBankStarter starter, Activity activity, boolean isRealName,
                                         Class targetClass, int mask, Object marker) {
            // For example, mask 4 uses activity.getClass() and mask 0 uses the given targetClass.
            // The marker argument is not read.
            starter.start(activity, isRealName, (mask & 4) != 0 ? activity.getClass() : targetClass);
        }

        /**
         * Stores targetClass before launching, so it is already set when the new activity starts;
         * the intent itself carries only isRealName.
         */
        public final void start(Activity activity, boolean isRealName, Class<?> targetClass) {
            Intrinsics.checkParameterIsNotNull(activity, "activity");
            setTargetClass(targetClass);
            activity.startActivity(new Intent(activity, PersonBindBankOneActivity.class).putExtra(IS_REAL_NAME_KEY, isRealName));
        }

        public final Class<?> getTargetClass() {
            return PersonBindBankOneActivity.targetClass;
        }

        public final void setTargetClass(Class<?> targetClass) {
            PersonBindBankOneActivity.targetClass = targetClass;
        }
    }

    @Override
    public CardBinPresenter createPresenter() {
        return new CardBinPresenter();
    }


    /**
     * Works the same way as in the filter screen: a lazy id-to-view map, where a stored null is
     * looked up again on the next call.
     */
    public View findCachedView(int resId) {
        if (viewCache == null)
            viewCache = new HashMap();
        View v = (View)viewCache.get(resId);
        if (v == null) {
            v = findViewById(resId);
            viewCache.put(resId, v);
        }
        return v;
    }
}

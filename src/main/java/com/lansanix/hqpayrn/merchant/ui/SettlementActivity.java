/*
 * Shows a merchant's settlement details. onViewReady asks the SettlePresenter built by
 * createPresenter to load settlement info. onSettleInfo takes the BaseBean reply: on success it
 * fills the text views through showSettleInfo, otherwise it toasts the error message.
 * showSettleInfo reads each view through getCachedView, which keeps views in viewCache after their
 * first lookup, and uses formatSettleCycle to turn the settlement type and cycle into one display
 * sentence. The Companion's start helper opens the screen from any non-null context.
 */
package com.lansanix.hqpayrn.merchant.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lansanix.hqpayrn.base.ext.StringExtKt;
import com.lansanix.hqpayrn.base.ext.ToastExtKt;
import com.lansanix.hqpayrn.base.util.StringUtils;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.ui.MvpActivity;
import com.lansanix.hqpayrn.merchant.R;
import com.lansanix.hqpayrn.merchant.bean.SettleInfoBean;
import com.lansanix.hqpayrn.merchant.callback.SettleInfoCallback;
import com.lansanix.hqpayrn.merchant.payment.SettlePresenter;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.HashMap;

public final class SettlementActivity extends MvpActivity<SettleInfoCallback, SettlePresenter> implements SettleInfoCallback {
    public static final Companion Companion = new Companion(null);

    /**
     * Maps Integer view ids to views and is created lazily on the first getCachedView call.
     */
    private HashMap viewCache;

    /**
     * Fills every settlement field from one bean. A missing bank sets the bank view's text to
     * null, and the contract start and end times go into settlement_time_param as its two format
     * arguments.
     */
    private final void showSettleInfo(SettleInfoBean it) {
        TextView settlement_time = (TextView) getCachedView(R.id.settlement_time);
        settlement_time.setText(ToastExtKt.getFormattedString(R.string.settlement_time_param, this, new Object[]{it.getContractStartTime(), it.getContractEndTime()}));
        TextView textView = (TextView) getCachedView(R.id.settlement_bank);
        SettleInfoBean.SettleBank bank = it.getBank();
        textView.setText(bank != null ? bank.getBankName() : null);
        TextView textView2 = (TextView) getCachedView(R.id.settlement_city);
        textView2.setText(it.getCity());
        TextView settlement_sub_bank = (TextView) getCachedView(R.id.settlement_sub_bank);
        settlement_sub_bank.setText(it.getSubbranch());
        TextView settlement_sub_bank_name = (TextView) getCachedView(R.id.settlement_sub_bank_name);
        settlement_sub_bank_name.setText(it.getSettleBankAccountName());
        TextView settlement_sub_bank_account = (TextView) getCachedView(R.id.settlement_sub_bank_account);
        settlement_sub_bank_account.setText(it.getSettleBankAccount());
        TextView settlement_cycle = (TextView) getCachedView(R.id.settlement_cycle);
        settlement_cycle.setText(formatSettleCycle(this, it));
    }

    @Override
    public void initData(Bundle bundle) {
        setBackClickListener(new Function1<View, Unit>() {
            @Override
            public Unit invoke(View it) {
                SettlementActivity.this.finish();
                return Unit.INSTANCE;
            }
        });
        getPresenter();
    }

    @Override
    public Integer getLayoutId() {
        return R.layout.activity_settlement;
    }

    @Override
    public boolean shouldHandle(Object obj) {
        return false;
    }

    @Override
    public void onSettleInfo(BaseBean<SettleInfoBean> baseBean) {
        // A successful reply with null content changes nothing on screen and shows no toast.
        if (baseBean.isSuccess()) {
            SettleInfoBean content = baseBean.getContent();
            if (content != null) {
                showSettleInfo(content);
            }
        } else {
            ToastExtKt.toast$default(this, baseBean.getErrorMsg(), 0, 2, null);
        }
    }

    @Override
    public void onViewReady() {
        // With no presenter, nothing is requested and the fields keep whatever the layout gives
        // them.
        SettlePresenter presenter = getPresenter();
        if (presenter != null) {
            presenter.loadSettleInfo();
        }
    }

    // Finds a view by id once and caches it.
    public View getCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        // A null entry reads the same as a missing one, so an id that findViewById cannot resolve
        // is looked up again on every call instead of being cached.
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    // Builds the display text of the settlement cycle for each settlement type.
    public final String formatSettleCycle(Context context, SettleInfoBean settleInfoBean) {
        // Switching on a String calls settlementType.hashCode, so a null type throws
        // NullPointerException. A type matching no case, or a STAGE cycle with fewer than two
        // parts, falls through to the empty string returned at the end.
        String settlementType = settleInfoBean.getSettlementType();
        switch (settlementType) {
            case "MONTH": {
                StringBuilder stringBuilder = new StringBuilder();
                // In MONTH, each non-empty part is a day followed by the params6 text. Any empty
                // part, however many there are, adds the params5 text once after all the days. For
                // parts {"1","","15"} the result is "1"+p6+"15"+p6+p5, wrapped in params4.
                String[] parts = StringUtils.instance.splitString(settleInfoBean.getSettlementCycle(), ',');
                boolean appendSuffix = false;
                // A null split result leaves the builder empty, so the template is formatted with
                // an empty string.
                if (parts != null) {
                    for (String str : parts) {
                        if ("".equals(str)) {
                            appendSuffix = true;
                        } else {
                            stringBuilder.append(str);
                            stringBuilder.append(ToastExtKt.getString(R.string.settlement_bank_cycle_params6, context));
                        }
                    }
                }
                if (appendSuffix) {
                    stringBuilder.append(ToastExtKt.getString(R.string.settlement_bank_cycle_params5, context));
                }
                return ToastExtKt.getFormattedString(R.string.settlement_bank_cycle_params4, context, new Object[]{stringBuilder.toString()});
            }
            case "YEAR": {
                StringBuilder stringBuilder = new StringBuilder();
                // Each YEAR part has only its last slash replaced by the params7 text, and the
                // params6 text follows each part. Parts {"3/1","6/1"} give
                // "3"+p7+"1"+p6+"6"+p7+"1"+p6, wrapped in params8.
                String[] parts = StringUtils.instance.splitString(settleInfoBean.getSettlementCycle(), ',');
                if (parts != null) {
                    for (String str2 : parts) {
                        stringBuilder.append(StringExtKt.replaceLast$default(str2, "/", ToastExtKt.getString(R.string.settlement_bank_cycle_params7, context), null, 4, null));
                        stringBuilder.append(ToastExtKt.getString(R.string.settlement_bank_cycle_params6, context));
                    }
                }
                return ToastExtKt.getFormattedString(R.string.settlement_bank_cycle_params8, context, new Object[]{stringBuilder.toString()});
            }
            case "WEEK": {
                // The weeks array needs at least seven entries, because cycle digits 1 to 7 index
                // positions 0 to 6.
                String[] stringArray = context.getResources().getStringArray(R.array.weeks);
                StringBuilder stringBuilder2 = new StringBuilder();
                String[] parts = StringUtils.instance.splitString(settleInfoBean.getSettlementCycle(), ',');
                if (parts != null) {
                    for (String str3 : parts) {
                        // The hashCode of a one-character string is its char code, so cases 49 to
                        // 55 select "1" to "7" and equals confirms the match. Any other part, such
                        // as "0" or "12", reaches continue and is dropped rather than appended.
                        switch (str3.hashCode()) {
                            case 49:
                                if (str3.equals("1")) {
                                    str3 = stringArray[0];
                                    break;
                                }
                                continue;
                            case 50:
                                if (str3.equals("2")) {
                                    str3 = stringArray[1];
                                    break;
                                }
                                continue;
                            case 51:
                                if (str3.equals("3")) {
                                    str3 = stringArray[2];
                                    break;
                                }
                                continue;
                            case 52:
                                if (str3.equals("4")) {
                                    str3 = stringArray[3];
                                    break;
                                }
                                continue;
                            case 53:
                                if (str3.equals("5")) {
                                    str3 = stringArray[4];
                                    break;
                                }
                                continue;
                            case 54:
                                if (str3.equals("6")) {
                                    str3 = stringArray[5];
                                    break;
                                }
                                continue;
                            case 55:
                                if (str3.equals("7")) {
                                    str3 = stringArray[6];
                                    break;
                                }
                                continue;
                            default:
                                continue;
                        }
                        // Day names are joined with no separator: parts {"1","3"} give
                        // weeks[0]+weeks[2], wrapped in params3.
                        stringBuilder2.append(str3);
                    }
                }
                return ToastExtKt.getFormattedString(R.string.settlement_bank_cycle_params3, context, new Object[]{stringBuilder2.toString()});
            }
            case "EXCESS":
                // Unlike the list types, EXCESS does not split the cycle; the whole string becomes
                // the single params9 argument.
                return ToastExtKt.getFormattedString(R.string.settlement_bank_cycle_params9, context, new Object[]{settleInfoBean.getSettlementCycle()});
            case "DAY":
                // A positive day count is formatted into params1, so 2 days gives params1 with 2.
                // Zero or a negative count selects the fixed params2 text.
                return settleInfoBean.getSettlementDays() > 0 ? ToastExtKt.getFormattedString(R.string.settlement_bank_cycle_params1, context, new Object[]{Integer.valueOf(settleInfoBean.getSettlementDays())}) : ToastExtKt.getString(R.string.settlement_bank_cycle_params2, context);
            case "STAGE": {
                String[] parts = StringUtils.instance.splitString(settleInfoBean.getSettlementCycle(), ',');
                // Only the first two parts are used: "a,b,c" formats params10 with a and b and
                // ignores c.
                if (parts != null && parts.length >= 2) {
                    return ToastExtKt.getFormattedString(R.string.settlement_bank_cycle_params10, context, new Object[]{parts[0], parts[1]});
                }
                break;
            }
            default:
                break;
        }
        return "";
    }

    @Override
    public SettlePresenter createPresenter() {
        return new SettlePresenter();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * A null context is ignored and nothing is started.
         */
        public final void start(Context context) {
            if (context != null) {
                context.startActivity(new Intent(context, SettlementActivity.class));
            }
        }
    }
}

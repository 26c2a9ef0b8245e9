/*
 * Shows one withdrawal record that arrives as a serializable intent extra. initData checks the
 * extra, sets the title and icon, and calls onReady. It then adds one label-value row per field:
 * amount, bank, account name, account, status and creation time.
 */
package com.lansanix.hqpayrn.merchant.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lansanix.hqpayrn.base.util.StringUtils;
import com.lansanix.hqpayrn.common.ui.BaseDetailActivity;
import com.lansanix.hqpayrn.merchant.R;
import com.lansanix.hqpayrn.merchant.bean.WithDrawBean;

/** Detail screen for one withdrawal record passed in through the intent. */
public final class MerchantWithDrawDetailActivity extends BaseDetailActivity {
    public static final Launcher launcher = new Launcher();
    private static final String BEAN_KEY = "bean_key";

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        Object value = getIntent().getSerializableExtra(BEAN_KEY);
        // A missing extra, or one of another type, closes the screen before any row is added.
        if (!(value instanceof WithDrawBean)) {
            finish();
            return;
        }
        WithDrawBean bean = (WithDrawBean) value;
        setTitleRes(R.string.withdraw_detail_title);
        onTypeChanged(R.mipmap.icon_withdraw);
        onReady();
        addData(getString(R.string.withdraw_detail_amount), StringUtils.instance.formatDouble(bean.getAmount(), 2), false);
        addData(getString(R.string.withdraw_detail_bank), bean.getBank(), false);
        addData(getString(R.string.withdraw_detail_account_name), bean.getBankAccountName(), false);
        addData(getString(R.string.withdraw_detail_account), bean.getBankAccount(), false);
        addData(getString(R.string.withdraw_detail_status), bean.getWithdrawalStatus(), false);
        // The creation timestamp is formatted as yyyy-MM-dd HH:mm:ss; this last row alone passes
        // true.
        addData(getString(R.string.withdraw_detail_time), StringUtils.instance.formatTimestamp(bean.getCreationDate(), "yyyy-MM-dd HH:mm:ss"), true);
    }

    public static final class Launcher {
        /** A null context starts nothing. */
        public void start(Context context, WithDrawBean bean) {
            if (context != null) {
                context.startActivity(new Intent(context, MerchantWithDrawDetailActivity.class).putExtra(BEAN_KEY, bean));
            }
        }
    }
}

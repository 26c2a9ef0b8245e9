/*
 * Shows the totals of one business-report day per payment method. The day arrives as milliseconds
 * and is formatted to yyyy-MM-dd in initData. That string is shown and then sent, with the user
 * id, by onViewReady to the presenter. The answer comes to onBillList, which fills a two-column
 * grid; onReportList, the other BillListCallback method, does nothing here.
 */
package com.lansanix.hqpayrn.merchant.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lansanix.hqpayrn.base.ext.ToastExtKt;
import com.lansanix.hqpayrn.base.util.StringUtils;
import com.lansanix.hqpayrn.common.AppContext2;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.ui.MvpActivity;
import com.lansanix.hqpayrn.merchant.R;
import com.lansanix.hqpayrn.merchant.bean.QueryBillItemBean;
import com.lansanix.hqpayrn.merchant.bean.ReportBean;
import com.lansanix.hqpayrn.merchant.callback.BillListCallback;
import com.lansanix.hqpayrn.merchant.payment.BusinessReportDetailPresenter;
import com.lansanix.hqpayrn.merchant.ui.adapter.BillItemAdapter;

import java.util.ArrayList;

import kotlin.Unit;

/** One business-report day: the totals per payment method (findBusinessReportDetail). */
public final class MerchantReportDetailActivity extends MvpActivity<BillListCallback, BusinessReportDetailPresenter> implements BillListCallback {
    /**
     * Other screens open this one through this shared launcher, passing the day in milliseconds.
     */
    public static final ReportDetailLauncher launcher = new ReportDetailLauncher();
    private static final String DATE_KEY = "date_key";

    private BillItemAdapter adapter;
    private String date;

    @Override
    public Integer getLayoutId() {
        return R.layout.activity_merchant_report_detail;
    }

    @Override
    public BusinessReportDetailPresenter createPresenter() {
        return new BusinessReportDetailPresenter();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setTitleRes(R.string.report_detail_title);
        setBackClickListener(v -> {
            finish();
            return Unit.INSTANCE;
        });
        // A missing extra falls back to the current time, so the screen shows today; the same
        // string is shown and queried, so both always name one day.
        date = StringUtils.instance.formatTimestamp(getIntent().getLongExtra(DATE_KEY, System.currentTimeMillis()), "yyyy-MM-dd");
        ((TextView) findViewById(R.id.mrd_date)).setText(date);
        adapter = new BillItemAdapter(this, R.layout.item_merchant_bill);
        RecyclerView list = (RecyclerView) findViewById(R.id.mrd_rv);
        // Lays the items out two per row.
        list.setLayoutManager(new GridLayoutManager(this, 2));
        list.setAdapter(adapter);
    }

    @Override
    public void onViewReady() {
        BusinessReportDetailPresenter presenter = getPresenter();
        if (presenter != null) {
            // Uses the date set in initData, so it depends on initData having run first.
            presenter.fetchReportDetail(AppContext2.getInstance().getUser().getId(), date, false);
        }
    }

    @Override
    public void onBillList(BaseBean<ArrayList<QueryBillItemBean>> result) {
        if (result.isSuccess()) {
            ArrayList<QueryBillItemBean> items = result.getContent();
            // A null content is swapped for an empty list so addAllData always receives a list.
            adapter.addAllData(items == null ? new ArrayList<>() : items, true, true);
        } else {
            // On failure the grid keeps its earlier items and only the error is shown.
            ToastExtKt.toast(this, result.getErrorMsg(), 0);
        }
    }

    @Override
    public void onReportList(BaseBean<ArrayList<ReportBean>> result) {
        // This screen asks for the detail only; report pages are not requested here.
    }

    public static final class ReportDetailLauncher {
        /** A null context starts nothing; date is the report day in milliseconds. */
        public void start(Context context, long date) {
            if (context != null) {
                context.startActivity(new Intent(context, MerchantReportDetailActivity.class).putExtra(DATE_KEY, date));
            }
        }
    }
}

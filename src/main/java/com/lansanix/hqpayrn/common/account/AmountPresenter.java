/*
 * Fetches balance-detail records for a user or merchant over a fixed date window and hands the
 * parsed AmountPackageBean page to the attached AmountView. The constructor fixes the window once,
 * and loadBalanceDetails builds and queues a GET for one page. The request field holds the one
 * call that cancelAllRequest can stop, and each call's complete clears that field only while it
 * still points at that call.
 */
package com.lansanix.hqpayrn.common.account;

import android.util.Log;

import com.lansanix.hqpayrn.base.http.HttpManager;
import com.lansanix.hqpayrn.base.request.builder.RequestBuilder;
import com.lansanix.hqpayrn.base.request.impl.BaseRequest;
import com.lansanix.hqpayrn.base.util.StringUtils;
import com.lansanix.hqpayrn.common.bean.AmountPackageBean;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.contract.AmountView;
import com.lansanix.hqpayrn.common.http.HttpModelCallback;

import java.util.Calendar;

public final class AmountPresenter extends BasePresenter<AmountView> {
    /**
     * Both bounds are yyyy-MM-dd strings computed once, so a presenter that outlives the day keeps
     * the range it was built with.
     */
    private final String startDate;
    private final String endDate;

    // Records are queried from three months ago up to today.
    public AmountPresenter() {
        Calendar calendar = Calendar.getInstance();
        endDate = StringUtils.instance.formatTimestamp(calendar.getTimeInMillis(), "yyyy-MM-dd");
        // Calendar clamps the day when the earlier month is shorter: starting from day 31, a
        // target month of 30 days gives day 30.
        calendar.add(Calendar.MONTH, -3);
        startDate = StringUtils.instance.formatTimestamp(calendar.getTimeInMillis(), "yyyy-MM-dd");
    }

    private HttpManager.HttpCall request;

    @Override
    public void cancelAllRequest() {
        if (request != null) request.cancel();
        request = null;
    }

    public void loadBalanceDetails(String registerName, int page, int pageSize, final boolean isMerchant) {
        String url;
        if (isMerchant)
            url = String.format("https://www.wallet-service.example/business-platform.web.services.app-merchant/rest/merchant/v2/%s/balances", registerName);
        else
            url = String.format("https://www.wallet-service.example/business-platform.web.services.app-individual/api/user/v2/%s/balance/details", registerName);
        RequestBuilder rb = HttpManager.FACTORY.get(url);
        rb.addIntParam("inCome", 0);
        rb.addIntParam("pageNumber", page);
        rb.addIntParam("pageSize", pageSize);
        rb.addParam("creationFromTime", startDate);
        rb.addParam("creationToTime", endDate);
        // Any earlier page load is cancelled before queueing, so at most one balance request from
        // this presenter runs at a time.
        cancelAllRequest();
        // The one-element array lets the anonymous callback see the call returned by
        // queueDefaults, which exists only after the callback has been built.
        final HttpManager.HttpCall[] self = new HttpManager.HttpCall[1];
        request = self[0] = BaseRequest.queueDefaults(rb.build(true), new HttpModelCallback<BaseBean<AmountPackageBean>>(BaseBean.Companion.getBaseType(AmountPackageBean.class), getView()) {
            @Override
            public void beanSuccess(BaseBean<AmountPackageBean> t) {
                AmountView vi = AmountPresenter.this.getView();
                // isMerchant is passed through so the view can tell which account type the page
                // belongs to.
                if (vi != null) vi.onAmountLoaded(t, isMerchant);
                Log.i("nimamadejitui", t.toString() + "///" + isMerchant);
            }

            @Override
            public void complete() {
                super.complete();
                if (request == self[0]) request = null;
            }
        }, false, 2, null);
    }
}

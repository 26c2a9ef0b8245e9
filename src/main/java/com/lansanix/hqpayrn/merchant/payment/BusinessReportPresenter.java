/*
 * Loads one page of a merchant's business reports for a date and delivers the list to the attached
 * view through onReportList. getReports builds a GET with pageNo, pageSize and date, optionally
 * turns on cache reads and writes, and queues it with a fresh ReportCallback. The call handle and
 * its callback are kept as a pair, so completion and cancelAllRequest act only on the newest
 * request. BusinessReportDetailPresenter drives this class as its child.
 */
package com.lansanix.hqpayrn.merchant.payment;

import com.lansanix.hqpayrn.base.http.HttpManager;
import com.lansanix.hqpayrn.base.http.HttpManager.HttpCall;
import com.lansanix.hqpayrn.base.request.builder.RequestBuilder;
import com.lansanix.hqpayrn.base.request.impl.BaseRequest;
import com.lansanix.hqpayrn.common.account.BasePresenter;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.http.HttpModelCallback;
import com.lansanix.hqpayrn.merchant.bean.ReportBean;
import com.lansanix.hqpayrn.merchant.callback.ReportListCallback;
import com.lansanix.hqpayrn.merchant.callback.ReportsCallback;

import java.util.ArrayList;

public final class BusinessReportPresenter extends BasePresenter<ReportListCallback> implements ReportsCallback {

    /**
     * Only the latest call is held; calling getReports again replaces it without cancelling the
     * earlier one.
     */
    private HttpCall reportRequest;
    private ReportCallback pendingReport;

    @Override
    public void cancelAllRequest() {
        HttpCall httpCall = this.reportRequest;
        if (httpCall != null) {
            httpCall.cancel();
        }
        this.reportRequest = null;
    }

    @Override
    public void getReports(int merchantId, int pageNo, int pageSize, boolean useCache, String date) {
        // Example: merchantId 7, pageNo 2 and pageSize 20 send pageNo=2 and pageSize=20 to
        // /v2/7/findBusinessReport. Cache flags are set only when useCache is true.
        RequestBuilder findReports = HttpManager.FACTORY.get(String.format("https://api.merchant-gateway.example/business-platform.web.services.app-merchant/rest/merchant/v2/%d/findBusinessReport", merchantId));
        if (useCache) {
            findReports.readCache();
            findReports.writeCache();
        }
        findReports.addIntParam("pageNo", pageNo);
        findReports.addIntParam("pageSize", pageSize);
        RequestBuilder.addUrlParamDefaults(findReports, "date", date, false, 4, null);
        ReportCallback callback = new ReportCallback(getView());
        // Set before queueing so that complete() can match this callback as the current request.
        this.pendingReport = callback;
        this.reportRequest = BaseRequest.queueDefaults(RequestBuilder.buildDefaults(findReports, false, 1, null), callback, false, 2, null);
    }

    private final class ReportCallback extends HttpModelCallback<BaseBean<ArrayList<ReportBean>>> {

        ReportCallback(ReportListCallback view) {
            super(BaseBean.Companion.getListType(ReportBean.class), view, null, 4, null);
        }

        @Override
        public void beanSuccess(BaseBean<ArrayList<ReportBean>> baseBean) {
            // The view is read again at delivery, so a response that arrives when the presenter
            // has no view is dropped.
            ReportListCallback reportListCallback = BusinessReportPresenter.this.getView();
            if (reportListCallback != null) {
                reportListCallback.onReportList(baseBean);
            }
        }

        @Override
        public void complete() {
            super.complete();
            // Clears the pair only when this callback is still the pending one, which keeps a
            // newer request's handle intact.
            if (BusinessReportPresenter.this.pendingReport == this) {
                BusinessReportPresenter.this.reportRequest = null;
                BusinessReportPresenter.this.pendingReport = null;
            }
        }
    }
}

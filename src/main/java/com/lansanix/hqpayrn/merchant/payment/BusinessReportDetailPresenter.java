/*
 * Fetches one merchant's business report detail for a date, and serves the paged report list by
 * delegating to an inner BusinessReportPresenter. attach hands the same view to both presenters,
 * so one screen receives detail rows through onBillList and list pages through onReportList. Each
 * detail fetch records its call handle and its callback as a pair. The callback clears that pair
 * on completion only if it is still the newest. cancelAllRequest cancels the detail call, then
 * cancels and detaches the inner presenter.
 */
package com.lansanix.hqpayrn.merchant.payment;

import com.lansanix.hqpayrn.base.http.HttpManager;
import com.lansanix.hqpayrn.base.http.HttpManager.HttpCall;
import com.lansanix.hqpayrn.base.request.builder.RequestBuilder;
import com.lansanix.hqpayrn.base.request.impl.BaseRequest;
import com.lansanix.hqpayrn.common.account.BasePresenter;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.http.HttpModelCallback;
import com.lansanix.hqpayrn.merchant.bean.QueryBillItemBean;
import com.lansanix.hqpayrn.merchant.callback.BillListCallback;
import com.lansanix.hqpayrn.merchant.callback.ReportsCallback;

import java.util.ArrayList;

public final class BusinessReportDetailPresenter extends BasePresenter<BillListCallback> implements ReportsCallback {
    // Handles the paged report list on behalf of this presenter's view.
    private final BusinessReportPresenter reportPresenter = new BusinessReportPresenter();
    /**
     * Handle of the latest detail call. A new fetchReportDetail overwrites it without cancelling
     * the previous call, so cancelAllRequest reaches only the most recent one.
     */
    private HttpCall reportRequest;
    private ReportDetailCallback pendingReport;

    private final class ReportDetailCallback extends HttpModelCallback<BaseBean<ArrayList<QueryBillItemBean>>> {

        ReportDetailCallback(BillListCallback view) {
            super(BaseBean.Companion.getListType(QueryBillItemBean.class), view, null, 4, null);
        }

        @Override
        public void beanSuccess(BaseBean<ArrayList<QueryBillItemBean>> baseBean) {
            // The view is read at delivery time, not the one given to the constructor, and nothing
            // is delivered when the presenter has none.
            BillListCallback billListCallback = BusinessReportDetailPresenter.this.getView();
            if (billListCallback != null) {
                billListCallback.onBillList(baseBean);
            }
        }

        @Override
        public void complete() {
            super.complete();
            // An older fetch may finish after a newer one has started; its completion must not
            // null out the newer call's handle, or cancelAllRequest could no longer cancel that
            // call.
            if (BusinessReportDetailPresenter.this.pendingReport == this) {
                BusinessReportDetailPresenter.this.reportRequest = null;
                BusinessReportDetailPresenter.this.pendingReport = null;
            }
        }
    }

    @Override
    public void cancelAllRequest() {
        HttpCall httpCall = this.reportRequest;
        if (httpCall != null) {
            httpCall.cancel();
        }
        this.reportRequest = null;
        // The inner presenter is cancelled before it is detached, and after this it has no view
        // until attach is called again.
        this.reportPresenter.cancelAllRequest();
        this.reportPresenter.detach();
    }

    @Override
    public void getReports(int merchantId, int pageNo, int pageSize, boolean useCache, String date) {
        this.reportPresenter.getReports(merchantId, pageNo, pageSize, useCache, date);
    }

    @Override
    public void attach(BillListCallback billListCallback) {
        super.attach(billListCallback);
        this.reportPresenter.attach(billListCallback);
    }

    public void fetchReportDetail(int merchantId, String time, boolean useCache) {
        // For merchantId 42 the path ends in /v2/42/findBusinessReportDetail, and the time
        // argument goes out as the date query parameter.
        RequestBuilder findBusinessReportDetail = HttpManager.FACTORY.get(String.format("https://api.merchant-gateway.example/business-platform.web.services.app-merchant/rest/merchant/v2/%d/findBusinessReportDetail", merchantId));
        // Cache reading and writing are switched on together; when useCache is false neither is
        // called and the builder keeps its own setting.
        if (useCache) {
            findBusinessReportDetail.readCache();
            findBusinessReportDetail.writeCache();
        }
        RequestBuilder.addUrlParamDefaults(findBusinessReportDetail, "date", time, false, 4, null);
        ReportDetailCallback callback = new ReportDetailCallback(getView());
        // The callback is recorded before queueing so that complete() can recognise it as the
        // newest request.
        this.pendingReport = callback;
        this.reportRequest = BaseRequest.queueDefaults(RequestBuilder.buildDefaults(findBusinessReportDetail, false, 1, null), callback, false, 2, null);
    }
}

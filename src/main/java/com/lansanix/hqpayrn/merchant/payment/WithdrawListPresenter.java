/*
 * Queries a merchant's withdrawal history one page at a time, filtered by a creation time range,
 * and delivers the parsed page to the view through onWithdrawPage. queryWithdrawals sends a GET,
 * with no cache flags, to the same withdrawals path that WithdrawPresenter posts to, and queues it
 * with a fresh callback. The call handle and its callback form a pair that completion clears only
 * for the newest query. cancelAllRequest cancels the held call.
 */
package com.lansanix.hqpayrn.merchant.payment;

import com.lansanix.hqpayrn.base.http.HttpManager;
import com.lansanix.hqpayrn.base.http.HttpManager.HttpCall;
import com.lansanix.hqpayrn.base.http.HttpManager.RequestFactory;
import com.lansanix.hqpayrn.base.request.builder.RequestBuilder;
import com.lansanix.hqpayrn.base.request.impl.BaseRequest;
import com.lansanix.hqpayrn.common.account.BasePresenter;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.http.HttpModelCallback;
import com.lansanix.hqpayrn.merchant.bean.WithDrawPageBean;
import com.lansanix.hqpayrn.merchant.callback.WithdrawPageCallback;


public final class WithdrawListPresenter extends BasePresenter<WithdrawPageCallback> {
    /**
     * Holds only the most recent query; paging again replaces it without cancelling the earlier
     * one.
     */
    private HttpCall listRequest;
    private WithdrawListCallback pendingList;

    @Override
    public void cancelAllRequest() {
        HttpCall httpCall = this.listRequest;
        if (httpCall != null) {
            httpCall.cancel();
        }
        this.listRequest = null;
    }

    public void queryWithdrawals(int merchantId, int pageNumber, int pageSize, String fromTime, String toTime) {
        RequestFactory requestFactory = HttpManager.FACTORY;
        // For merchantId 42 this is /v2/42/withdrawals, read here with GET.
        String url = String.format("https://api.merchant-gateway.example/business-platform.web.services.app-merchant/rest/merchant/v2/%d/withdrawals", merchantId);
        RequestBuilder findReports = requestFactory.get(url);
        // The paging names here are pageNumber and pageSize, unlike pageNo in
        // BusinessReportPresenter, and both values are sent as given.
        findReports.addIntParam("pageNumber", pageNumber);
        findReports.addIntParam("pageSize", pageSize);
        // fromTime and toTime become the creationFromTime and creationToTime query parameters,
        // passed through as the caller's strings.
        RequestBuilder.addUrlParamDefaults(findReports, "creationFromTime", fromTime, false, 4, null);
        RequestBuilder.addUrlParamDefaults(findReports, "creationToTime", toTime, false, 4, null);
        WithdrawListCallback callback = new WithdrawListCallback(getView());
        this.pendingList = callback;
        this.listRequest = BaseRequest.queueDefaults(RequestBuilder.buildDefaults(findReports, false, 1, null), callback, false, 2, null);
    }

    private final class WithdrawListCallback extends HttpModelCallback<BaseBean<WithDrawPageBean>> {

        WithdrawListCallback(WithdrawPageCallback view) {
            // The response is parsed as a single WithDrawPageBean object, not as a list.
            super(BaseBean.Companion.getBaseType(WithDrawPageBean.class), view, null, 4, null);
        }

        @Override
        public void beanSuccess(BaseBean<WithDrawPageBean> baseBean) {
            // The view is looked up when the page arrives, and nothing is delivered without one.
            WithdrawPageCallback withdrawPageCallback = WithdrawListPresenter.this.getView();
            if (withdrawPageCallback != null) {
                withdrawPageCallback.onWithdrawPage(baseBean);
            }
        }

        @Override
        public void complete() {
            super.complete();
            // The identity check stops an older query that finishes late from clearing a newer
            // query's handle.
            if (WithdrawListPresenter.this.pendingList == this) {
                WithdrawListPresenter.this.listRequest = null;
                WithdrawListPresenter.this.pendingList = null;
            }
        }
    }
}

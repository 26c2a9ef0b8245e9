/*
 * Loads one page of the user's external account references with a GET request and passes the
 * parsed HqytBankPageBean to the BankPageCallback view through onBankPage. queryBankPage sends the
 * paging values as query parameters and records the call in request for cancelAllRequest. Its
 * callback clears that record on completion.
 */
package com.lansanix.hqpayrn.person.paycode;

import androidx.annotation.NonNull;

import com.lansanix.hqpayrn.base.http.HttpManager;
import com.lansanix.hqpayrn.base.request.builder.GetBuilder;
import com.lansanix.hqpayrn.base.request.builder.RequestBuilder;
import com.lansanix.hqpayrn.base.request.impl.BaseRequest;
import com.lansanix.hqpayrn.common.account.BasePresenter;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.http.HttpModelCallback;
import com.lansanix.hqpayrn.person.bean.HqytBankPageBean;
import com.lansanix.hqpayrn.person.callback.BankPageCallback;

import org.jetbrains.annotations.NotNull;

public final class BankListPresenter extends BasePresenter<BankPageCallback> {
    /**
     * The in-flight page query, or null once it completes or is cancelled. A new query replaces it
     * without stopping the old one, so two pages can be in flight and both reach the view.
     */
    private HttpManager.HttpCall request;

    @Override
    public void cancelAllRequest() {
        // Cancels via a local copy, then empties the field so later calls find nothing to cancel.
        HttpManager.HttpCall tmp = request;
        if (tmp != null) tmp.cancel();
        request = null;
    }

    public void queryBankPage(@NonNull String registerName, int pageNumber, int pageSize) {
        String url = String.format("https://www.service.example/business-platform.web.services.app-individual/api/user/v2/%s/externalAccountReference", registerName);
        GetBuilder builder = HttpManager.FACTORY.get(url);
        // Neither pageSize nor pageNumber is range-checked here. Zero or negative values are sent
        // exactly as passed.
        builder.addIntParam("pageSize", pageSize);
        builder.addIntParam("pageNumber", pageNumber);
        final HttpManager.HttpCall[] call = new HttpManager.HttpCall[1];
        request = call[0] = BaseRequest.queueDefaults(
                RequestBuilder.buildDefaults(builder, false, 1, null),
                new HttpModelCallback<BaseBean<HqytBankPageBean>>(BaseBean.Companion.getBaseType(HqytBankPageBean.class), getView(), null, 4, null) {
                    @Override
                    public void beanSuccess(@NotNull BaseBean<HqytBankPageBean> t) {
                        BankPageCallback callback = BankListPresenter.this.getView();
                        // Results go to onBankPage only while a view is attached; otherwise they
                        // are discarded.
                        if (null != callback) callback.onBankPage(t);
                    }

                    @Override
                    public void complete() {
                        super.complete();
                        // Leaves request alone if a later query has already replaced this one.
                        if (request == call[0]) request = null;
                    }
                }, false, 2, null);
    }
}

/*
 * Loads a user's bank information and submits withdrawals for a PersonBankCallback view. Bank
 * loading is handed to an inner BankListPresenter whose callbacks land on this object and are
 * forwarded to the view. On the way, the data of onStart, showError and onComplete is replaced
 * with the tag "bank". A withdrawal posts a JSON body and passes the parsed result to the view's
 * onBankInfo. cancelAllRequest tears down both the inner presenter and any pending withdrawal
 * call.
 */
package com.lansanix.hqpayrn.person.paycode;

import com.google.gson.JsonObject;
import com.lansanix.hqpayrn.base.http.HttpManager;
import com.lansanix.hqpayrn.base.request.builder.RequestBuilder;
import com.lansanix.hqpayrn.base.request.impl.BaseRequest;
import com.lansanix.hqpayrn.common.account.BasePresenter;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.http.HttpModelCallback;
import com.lansanix.hqpayrn.person.bean.HqytBankPageBean;
import com.lansanix.hqpayrn.person.callback.BankPageCallback;
import com.lansanix.hqpayrn.person.callback.PersonBankCallback;

/**
 * 获取银行信息，并支持提现
 */
public final class BankWithdrawPresenter extends BasePresenter<PersonBankCallback> implements BankPageCallback {

    /**
     * Reports to this object rather than to the view, because the constructor sets this as its
     * view; that is how bank results get tagged before reaching the view.
     */
    private final BankListPresenter presenter = new BankListPresenter();
    /**
     * Handle of the most recent withdrawal call; it is cleared on cancel, or when that same call
     * completes.
     */
    private HttpManager.HttpCall request;

    public BankWithdrawPresenter() {
        presenter.setView(this);
    }

    @Override
    public void cancelAllRequest() {
        presenter.cancelAllRequest();
        presenter.detach();

        if (request != null) {
            request.cancel();
        }
        request = null;
    }

    @Override
    public void onBankPage(BaseBean<HqytBankPageBean> result) {
        PersonBankCallback view = getView();
        if (view != null) {
            view.onBankPage(result);
        }
    }

    public void loadBanks(String registerName) {
        // The result arrives later through onBankPage; lifecycle events arrive through the
        // overrides below.
        presenter.queryBankPage(registerName, 0, 1);
    }

    @Override
    public void onStart(String queryType, Object data) {
        PersonBankCallback view = getView();
        if (view != null) {
            // Only the inner presenter's events pass through here. The withdrawal's
            // HttpModelCallback is given getView() directly, so its lifecycle events skip this
            // tagging.
            view.onStart(queryType, "bank");
        }
    }

    @Override
    public void showError(String errorMsg, Object data) {
        PersonBankCallback view = getView();
        if (view != null) {
            view.showError(errorMsg, "bank");
        }
    }

    @Override
    public void onComplete(Object data) {
        PersonBankCallback view = getView();
        if (view != null) {
            view.onComplete("bank");
        }
    }

    public void withdraw(String registerName, double amount, String bankAccount, String password, int transferInBankId) {
        JsonObject json = new JsonObject();
        json.addProperty("amount", amount);
        json.addProperty("bankAccount", bankAccount);
        json.addProperty("password", password);
        // Sent as a string while amount stays numeric, so id 12 becomes "12" in the body.
        json.addProperty("transferInBankId", String.valueOf(transferInBankId));
        String body = json.toString();

        // One-element holder so the anonymous callback can refer to its own call, whose handle
        // exists only after queueDefaults returns.
        final HttpManager.HttpCall[] call = new HttpManager.HttpCall[1];
        request = call[0] = BaseRequest.queueDefaults(RequestBuilder.buildDefaults(HttpManager.FACTORY.postJsonBody(
                String.format("https://www.portal.example/business-platform.web.services.app-individual/api/user/v2/%s/withdrawals", registerName), body), false, 1, null),
                new HttpModelCallback<BaseBean<JsonObject>>(BaseBean.Companion.getNormal(), getView(), null, 4, null) {
                    @Override
                    public void beanSuccess(BaseBean<JsonObject> t) {
                        PersonBankCallback view = BankWithdrawPresenter.this.getView();
                        if (view != null) {
                            view.onBankInfo(t);
                        }
                    }

                    @Override
                    public void complete() {
                        super.complete();
                        // Clears the field only if it still points at this call; if a newer
                        // withdrawal has replaced it, the newer handle is kept so cancelAllRequest
                        // can still reach it.
                        if (BankWithdrawPresenter.this.request == call[0]) BankWithdrawPresenter.this.request = null;
                    }
                }, false, 2, null);
    }
}

/*
 * Loads one page of push messages for a user or merchant and passes the parsed MessagePackageBean
 * to the attached MessageView. loadPushMessages picks the path from isMerchant, queues a GET, and
 * keeps the call in request for cancelAllRequest until that call completes.
 */
package com.lansanix.hqpayrn.common.account;

import com.lansanix.hqpayrn.base.http.HttpManager;
import com.lansanix.hqpayrn.base.request.builder.RequestBuilder;
import com.lansanix.hqpayrn.base.request.impl.BaseRequest;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.bean.MessagePackageBean;
import com.lansanix.hqpayrn.common.contract.MessageView;
import com.lansanix.hqpayrn.common.http.HttpModelCallback;

public final class MessagePresenter extends BasePresenter<MessageView> {

    private HttpManager.HttpCall request;

    @Override
    public void cancelAllRequest() {
        if (request != null) request.cancel();
        request = null;
    }


    public void loadPushMessages(String registerName, int pageNo, int pageSize, final boolean isMerchant) {
        String url;
        // Here isMerchant only chooses the path; unlike the balance loader, it is not passed on to
        // the view.
        if (isMerchant)
            url = String.format("https://www.wallet-service.example/business-platform.web.services.app-merchant/rest/merchant/v2/%s/pushMessage", registerName);
        else
            url = String.format("https://www.wallet-service.example/business-platform.web.services.app-individual/api/user/v2/%s/pushMessage", registerName);
        RequestBuilder rb = HttpManager.FACTORY.get(url);
        // pageNo is sent under the name pageNumber, and nothing here checks it or pageSize for
        // range.
        rb.addIntParam("pageNumber", pageNo);
        rb.addIntParam("pageSize", pageSize);
        final HttpManager.HttpCall[] call = new HttpManager.HttpCall[1];
        // An earlier call is not cancelled before this one; it is only replaced in request.
        request = call[0] = BaseRequest.queueDefaults(rb.build(true), new HttpModelCallback<BaseBean<MessagePackageBean>>(BaseBean.Companion.getBaseType(MessagePackageBean.class), getView()) {
            @Override
            public void beanSuccess(BaseBean<MessagePackageBean> t) {
                MessageView vi = MessagePresenter.this.getView();
                if (vi != null) vi.onMessages(t);
            }

            @Override
            public void complete() {
                super.complete();
                if (request == call[0]) request = null;
            }
        }, false, 2, null);
    }
}

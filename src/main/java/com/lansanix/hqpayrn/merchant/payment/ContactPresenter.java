/*
 * Loads the current merchant's contact info, parsed as a ContactBean, and passes it to
 * onContactResult, implementing ContactLoader. Unlike most presenters here it takes no merchant
 * id; the URL template goes through MerchantIdKt.formatMerchantId instead. contactRequest holds
 * the call in flight for cancelAllRequest and is cleared on completion only if it still refers to
 * that call.
 */
package com.lansanix.hqpayrn.merchant.payment;

import com.lansanix.hqpayrn.base.http.HttpManager.HttpCall;
import com.lansanix.hqpayrn.base.request.impl.BaseRequest;
import com.lansanix.hqpayrn.base.request.builder.RequestBuilder;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.http.HttpModelCallback;
import com.lansanix.hqpayrn.common.account.BasePresenter;
import com.lansanix.hqpayrn.common.model.MerchantIdKt;
import com.lansanix.hqpayrn.merchant.bean.ContactBean;
import com.lansanix.hqpayrn.merchant.callback.ContactCallback;
import com.lansanix.hqpayrn.merchant.contract.ContactLoader;

import static com.lansanix.hqpayrn.base.http.HttpManager.FACTORY;

public final class ContactPresenter extends BasePresenter<ContactCallback> implements ContactLoader {

    private HttpCall contactRequest;

    @Override
    public void cancelAllRequest() {
        HttpCall httpCall = contactRequest;
        if (httpCall != null) {
            httpCall.cancel();
        }
        contactRequest = null;
    }

    @Override
    public void loadContact(boolean cache) {
        final RequestBuilder builder = FACTORY
                .get(MerchantIdKt.formatMerchantId("https://merchant.example/business-platform.web.services.app-merchant/rest/merchant/v2/%d/info/contact"));
        if (cache) {
            builder.readCache();
        }
        builder.writeCache();
        // The tag is the unformatted template, still containing %d, so it is the same string
        // whatever merchant id was filled into the URL.
        builder.setTag("https://merchant.example/business-platform.web.services.app-merchant/rest/merchant/v2/%d/info/contact");
        final HttpCall[] call = new HttpCall[1];
        contactRequest = call[0] = BaseRequest.queueDefaults(RequestBuilder.buildDefaults(builder, false, 1, null), new HttpModelCallback<BaseBean<ContactBean>>(BaseBean.Companion.getBaseType(ContactBean.class), getView(), null, 4, null) {
            @Override
            public void beanSuccess(BaseBean<ContactBean> t) {
                ContactCallback view = ContactPresenter.this.getView();
                if (view != null) {
                    view.onContactResult(t);
                }
            }

            @Override
            public void complete() {
                super.complete();
                // The reference check keeps a newer loadContact's handle from being cleared when
                // an older call finishes.
                if (contactRequest == call[0]) contactRequest = null;
            }
        }, false, 2, null);
    }
}

/*
 * Fetches the current merchant's basic enterprise info, parsed as an EnterPriseBean, and delivers
 * it to onEnterpriseResult. The merchant id is filled in by MerchantIdKt.formatMerchantId, and the
 * request always sets both readCache and writeCache. enterpriseRequest tracks the pending call so
 * cancelAllRequest can stop it.
 */
package com.lansanix.hqpayrn.merchant.payment;

import com.lansanix.hqpayrn.base.http.HttpManager.HttpCall;
import com.lansanix.hqpayrn.base.request.impl.BaseRequest;
import com.lansanix.hqpayrn.base.request.builder.RequestBuilder;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.http.HttpModelCallback;
import com.lansanix.hqpayrn.common.account.BasePresenter;
import com.lansanix.hqpayrn.common.model.MerchantIdKt;
import com.lansanix.hqpayrn.merchant.bean.EnterPriseBean;
import com.lansanix.hqpayrn.merchant.callback.EnterpriseCallback;

import static com.lansanix.hqpayrn.base.http.HttpManager.FACTORY;

public final class EnterpriseInfoPresenter extends BasePresenter<EnterpriseCallback> {

    private HttpCall enterpriseRequest;

    @Override
    public void cancelAllRequest() {
        HttpCall httpCall = enterpriseRequest;
        if (httpCall != null) {
            httpCall.cancel();
        }
        enterpriseRequest = null;
    }

    public void loadEnterpriseInfo() {
        final RequestBuilder builder = FACTORY
                .get(MerchantIdKt.formatMerchantId("https://merchant.example/business-platform.web.services.app-merchant/rest/merchant/v2/%d/info/basic"));
        builder.readCache();
        builder.writeCache();
        final HttpCall[] ownCall = new HttpCall[1];
        // The chained assignment stores the same handle in the field and in ownCall. The anonymous
        // callback can read ownCall later because the array reference is final.
        ownCall[0] = enterpriseRequest = BaseRequest.queueDefaults(RequestBuilder.buildDefaults(builder, false, 1, null), new HttpModelCallback<BaseBean<EnterPriseBean>>(BaseBean.Companion.getBaseType(EnterPriseBean.class), getView(), null, 4, null) {
            @Override
            public void beanSuccess(BaseBean<EnterPriseBean> t) {
                // The view is read again at delivery time rather than taken from the one given to
                // the constructor; a null view drops the result.
                EnterpriseCallback view = EnterpriseInfoPresenter.this.getView();
                if (view != null) {
                    view.onEnterpriseResult(t);
                }
            }

            @Override
            public void complete() {
                super.complete();
                if (enterpriseRequest == ownCall[0]) {
                    enterpriseRequest = null;
                }
            }
        }, false, 2, null);
    }
}

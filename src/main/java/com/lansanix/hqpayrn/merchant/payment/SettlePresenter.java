/*
 * Loads the merchant's settlement info with one GET whose URL gets its %d filled by
 * MerchantIdKt.formatMerchantId, parses content as a SettleInfoBean and hands the bean to the
 * view's onSettleInfo. The running call sits in settleRequest so cancelAllRequest can cancel it,
 * and the callback clears the field when it completes.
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
import com.lansanix.hqpayrn.common.model.MerchantIdKt;
import com.lansanix.hqpayrn.merchant.callback.SettleInfoCallback;
import com.lansanix.hqpayrn.merchant.bean.SettleInfoBean;

public final class SettlePresenter extends BasePresenter<SettleInfoCallback> {
    private HttpCall settleRequest;

    @Override
    public void cancelAllRequest() {
        if(settleRequest!=null){
            settleRequest.cancel();
        }

        settleRequest =null;
    }

    public void loadSettleInfo(){
        RequestFactory factory = HttpManager.FACTORY;
        RequestBuilder builder=factory.get(MerchantIdKt.formatMerchantId("https://api.merchant.example/business-platform.web.services.app-merchant/rest/merchant/v2/%d/info/settle"));
        // Cache reading and writing are both switched on for this request.
        builder.readCache();
        builder.writeCache();
        final HttpCall[] call = new HttpCall[1];
        settleRequest = call[0] = BaseRequest.queueDefaults(RequestBuilder.buildDefaults(builder,false,1,null),new HttpModelCallback<BaseBean<SettleInfoBean>>(BaseBean.Companion.getBaseType(SettleInfoBean.class),getView(),"settle"){
            @Override
            public void beanSuccess(BaseBean<SettleInfoBean> baseBean) {
               SettleInfoCallback view=SettlePresenter.this.getView();
               if(view!=null){
                   view.onSettleInfo(baseBean);
               }
            }

            @Override
            public void complete() {
                super.complete();
                // Clear only a field still pointing at this call, so a newer loadSettleInfo that
                // replaced it is not forgotten.
                if (settleRequest == call[0]) settleRequest = null;
            }
        },false,2,null);
    }
}

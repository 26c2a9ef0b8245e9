package com.lansanix.hqpayrn.person.paycode;

import com.lansanix.hqpayrn.base.http.HttpManager;
import com.lansanix.hqpayrn.base.request.builder.RequestBuilder;
import com.lansanix.hqpayrn.common.account.BasePresenter;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.http.HttpModelCallback;
import com.lansanix.hqpayrn.common.model.TransactionType;
import com.lansanix.hqpayrn.person.bean.PersonBillPageBean;
import com.lansanix.hqpayrn.person.callback.BillPageCallback;

public final class InvoicesPresenter extends BasePresenter<BillPageCallback> {
    private HttpManager.HttpCall call;

    @Override
    public void cancelAllRequest() {
        if (call != null) {
            call.cancel();
        }
        call = null;
    }

    public void loadInvoices(String registerName, int pageNum, int pageSize, String beginTime, String endTime, TransactionType type, String min, String max) {
        String url = String.format("https://www.backend.example/business-platform.web.services.app-individual/api/user/v2/%s/invoices", registerName);
        RequestBuilder builder = HttpManager.FACTORY.get(url)
                // 按照倒序排列
                .addEncodedUrlParam("orderRule", "DESC", false)
                .setTag(url)
                // 分页页码
                .addIntParam("pageNumber", pageNum)
                // 每页条数
                .addIntParam("pageSize", pageSize)
                // 交易类型
                .addEncodedUrlParam("type", type != null ? type.getValue() : null, false)
                // 最小金额
                .addEncodedUrlParam("minAmount", min, false)
                // 最大金额
                .addEncodedUrlParam("maxAmount", max, false)
                // 起始时间
                .addEncodedUrlParam("creationFromTime", beginTime, false)
                // 结束时间
                .addEncodedUrlParam("creationToTime", endTime, false);

        final HttpManager.HttpCall[] self = new HttpManager.HttpCall[1];
        call = self[0] = builder.build(false).queue(new HttpModelCallback<BaseBean<PersonBillPageBean>>(BaseBean.Companion.getBaseType(PersonBillPageBean.class), getView()) {
                    @Override
                    public void beanSuccess(BaseBean<PersonBillPageBean> baseBean) {
                        BillPageCallback callback = InvoicesPresenter.this.getView();
                        if (callback != null) {
                            callback.onBillPage(baseBean);
                        }
                    }

                    @Override
                    public void complete() {
                        super.complete();
                        if (call == self[0]) call = null;
                    }
                }, false);
    }
}

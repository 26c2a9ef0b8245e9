package com.lansanix.hqpayrn.person.paycode;

import com.lansanix.hqpayrn.base.http.HttpManager;
import com.lansanix.hqpayrn.base.request.builder.RequestBuilder;
import com.lansanix.hqpayrn.common.account.BasePresenter;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.http.HttpModelCallback;
import com.lansanix.hqpayrn.person.bean.PersonInfoBean;
import com.lansanix.hqpayrn.person.callback.PersonInfoCallback;

/**
 * 个人用户信息
 */
public final class PersonInfoPresenter extends BasePresenter<PersonInfoCallback> {

    private HttpManager.HttpCall call;


    @Override
    public void cancelAllRequest() {
        if (call != null) {
            call.cancel();
        }
        call = null;
    }

    /**
     * 加载个人用户信息
     *
     * @param registerName 登录用户的注册名
     * @param fresh        true asks the server again instead of reading the cached reply
     */
    public void loadInfo(String registerName, boolean fresh) {
        String url = String.format("https://www.backend.example/business-platform.web.services.app-individual/api/user/v2/%s/info", registerName); // 个人用户信息
        RequestBuilder builder = HttpManager.FACTORY.get(url);
        if (!fresh) {
            builder.readCache();
        }
        builder.writeCache();
        final HttpManager.HttpCall[] self = new HttpManager.HttpCall[1];
        call = self[0] = builder.build(false).queue(new HttpModelCallback<BaseBean<PersonInfoBean>>(BaseBean.Companion.getBaseType(PersonInfoBean.class), getView()) {
                    @Override
                    public void beanSuccess(BaseBean<PersonInfoBean> personInfoBeanBaseBean) {
                        PersonInfoCallback callback = PersonInfoPresenter.this.getView();
                        if (callback != null) {
                            callback.onPersonInfo(personInfoBeanBaseBean);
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

package com.lansanix.hqpayrn.person.paycode;

import android.util.Log;

import com.lansanix.hqpayrn.base.http.HttpManager;
import com.lansanix.hqpayrn.base.request.builder.BodyRequestBuilder;
import com.lansanix.hqpayrn.base.request.builder.RequestBuilder;
import com.lansanix.hqpayrn.common.account.BasePresenter;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.http.HttpModelCallback;
import com.lansanix.hqpayrn.common.util.CacheStore;
import com.lansanix.hqpayrn.person.callback.UserCallback;

public final class AccountVerifyPresenter extends BasePresenter<UserCallback> {
    private HttpManager.HttpCall call;
    private HttpManager.HttpCall verifyCall;

    /**
     * 发送验证码，展示验证码发送结果
     *
     * @param name 发送对象
     * @param type 短信验证码类型
     */
    public void sendCaptcha(String name, String type) {
        String url = String.format("https://www.backend.example/business-platform.web.services.app-individual/api/user/v2/captcha/registrationName/%s", name);
        BodyRequestBuilder builder = HttpManager.FACTORY.postForm(url);
        // 验证码类型
        builder.putParam("codeType", type);
        // 发送对象
        builder.putParam("registrationName", name);

        final HttpManager.HttpCall[] self = new HttpManager.HttpCall[1];
        call = self[0] = builder.build(false).queue(new HttpModelCallback<BaseBean<String>>(BaseBean.Companion.getBaseType(String.class), getView()) {
            @Override
            public void beanSuccess(BaseBean<String> stringBaseBean) {
                UserCallback callback = AccountVerifyPresenter.this.getView();
                if (callback != null) {
                    callback.getCodeResult(stringBaseBean);
                }
                Log.i("ttt_it", stringBaseBean.toString());
            }

            @Override
            public void complete() {
                super.complete();
                if (call == self[0]) call = null;
            }
        }, false);
    }

    /**
     * 校验重置密码的验证码
     *
     * @param name 用户名
     */
    public void verifyResetCode(String name, String type, String code) {
        String url = String.format("https://www.backend.example/business-platform.web.services.app-individual/api/user/v2/%s/validation/password/reset", name);
        BodyRequestBuilder builder = HttpManager.FACTORY.postForm(url);
        builder.putParam("codeType", type);
        builder.putParam("captcha", code);
        builder.putParam("optionType", "T");
        final HttpManager.HttpCall[] self = new HttpManager.HttpCall[1];
        verifyCall = self[0] = builder.build(false).queue(new HttpModelCallback<BaseBean<String>>(BaseBean.Companion.getBaseType(String.class), getView()) {
            @Override
            public void beanSuccess(BaseBean<String> stringBaseBean) {
                UserCallback callback = AccountVerifyPresenter.this.getView();
                if (callback != null) {
                    callback.verifyCodeResult(stringBaseBean);
                }
            }

            @Override
            public void complete() {
                super.complete();
                if (verifyCall == self[0]) verifyCall = null;
            }
        }, false);
    }

    @Override
    public void cancelAllRequest() {
        if (call != null) {
            call.cancel();
        }
        call = null;
        if (verifyCall != null) {
            verifyCall.cancel();
        }
        verifyCall = null;
    }

    /**
     * 校验用户基本信息并返回registName
     *
     * @param phone 手机号
     */
    public void checkRegistrationName(String phone) {
        RequestBuilder builder = HttpManager.FACTORY.get("https://www.backend.example/business-platform.web.services.app-individual/api/user/v2/registrationName");
        builder.addEncodedUrlParam("name", phone, false);
        builder.writeCache().readCache();
        final HttpManager.HttpCall[] self = new HttpManager.HttpCall[1];
        call = self[0] = builder.build(false).queue(new HttpModelCallback<BaseBean<String>>(BaseBean.Companion.getBaseType(String.class), getView()) {
            @Override
            public void beanSuccess(BaseBean<String> bean) {
                if (!bean.isSuccess()) {
                    return;
                }
                // 账号名称
                String account = bean.getContent();
                if (account == null) return;
                UserCallback callback = AccountVerifyPresenter.this.getView();
                if (callback != null) {
                    callback.userResult(account);
                }
            }

            @Override
            public void complete() {
                super.complete();
                if (call == self[0]) call = null;
            }
        }, true);
    }

    /**
     * 校验用户是否可以找回密码
     **/
    public final void checkAndSendCode(String phone) {
        RequestBuilder builder = HttpManager.FACTORY.get("https://www.backend.example/business-platform.web.services.app-individual/api/user/v2/registrationName");
        builder.addEncodedUrlParam("name", phone, false);
        builder.writeCache().readCache();
        final HttpManager.HttpCall[] self = new HttpManager.HttpCall[1];
        call = self[0] = builder
                .build(false)
                .queue(new HttpModelCallback<BaseBean<String>>(BaseBean.Companion.getBaseType(String.class), getView()) {
                    @Override
                    public void beanSuccess(BaseBean<String> baseBean) {
                        if (!baseBean.isSuccess()) {
                            return;
                        }
                        // 账号名称
                        String account = baseBean.getContent();
                        if (account == null) return;

                        UserCallback callback = AccountVerifyPresenter.this.getView();
                        if (callback != null) {
                            callback.userResult(account);
                        }
                        //账号存进去
                        CacheStore.getInstance().putString("name_key_y", account);
                        sendCaptcha(account, "CLIENT_SECURITY_PWTCVALID");
                    }

                    @Override
                    public void complete() {
                        super.complete();
                        if (call == self[0]) call = null;
                    }
                }, true);
    }
}

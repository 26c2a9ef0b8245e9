/*
 * Asks the server whether a user name exists and passes the parsed JSON result to the view's
 * onQuery. Only the latest call is kept in request. cancelAllRequest cancels it, and the call's
 * own completion clears it only if no newer check has replaced it.
 */
package com.lansanix.hqpayrn.person.paycode;

import com.google.gson.JsonObject;
import com.lansanix.hqpayrn.base.http.HttpManager;
import com.lansanix.hqpayrn.base.request.builder.RequestBuilder;
import com.lansanix.hqpayrn.base.request.impl.BaseRequest;
import com.lansanix.hqpayrn.common.account.BasePresenter;
import com.lansanix.hqpayrn.common.bean.BaseBean;
import com.lansanix.hqpayrn.common.http.HttpModelCallback;
import com.lansanix.hqpayrn.person.callback.PersonQueryCallback;

/**
 * 查询用户是否存在
 */
public final class UserExistsChecker extends BasePresenter<PersonQueryCallback> {

    private HttpManager.HttpCall request;

    @Override
    public void cancelAllRequest() {
        if (request != null) {
            request.cancel();
        }
        request = null;
    }

    public void checkUserExists(String user_name) {
        // One-element holder so the callback can compare the field against its own call, whose
        // handle is known only after queueDefaults returns.
        final HttpManager.HttpCall[] call = new HttpManager.HttpCall[1];
        // getView() is read when the check starts, and that view receives the request's start and
        // error events.
        request = call[0] = BaseRequest.queueDefaults(RequestBuilder.buildDefaults(HttpManager.FACTORY.get(
                String.format("https://www.portal.example/business-platform.web.services.app-individual/api/user/v2/%s/exists", user_name)), false, 1, null),
                new HttpModelCallback<BaseBean<JsonObject>>(BaseBean.Companion.getBaseType(JsonObject.class), getView(), null, 4, null) {
            @Override
            public void beanSuccess(BaseBean<JsonObject> t) {
                PersonQueryCallback view = UserExistsChecker.this.getView();
                if (view != null) {
                    view.onQuery(t);
                }
            }

            @Override
            public void complete() {
                super.complete();
                // A stale completion leaves a newer check's handle in place so it can still be
                // cancelled.
                if (UserExistsChecker.this.request == call[0]) UserExistsChecker.this.request = null;
            }
        }, false, 2, null);
    }
}

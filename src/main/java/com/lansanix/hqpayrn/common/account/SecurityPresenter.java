/*
 * Combines two sub-presenters behind one CombinedView. Pay-action captcha calls go to a
 * DualPresenter and user validation goes to a UserValidatePresenter, and both are built with the
 * same merchant flag. attach, detach and cancelAllRequest are passed on to both children, so they
 * share one view and one lifecycle. The class holds no request of its own.
 */
package com.lansanix.hqpayrn.common.account;

import com.lansanix.hqpayrn.common.contract.CombinedView;
import com.lansanix.hqpayrn.common.contract.PayActionView;
import com.lansanix.hqpayrn.common.model.OrderType;

import java.util.HashMap;

public final class SecurityPresenter extends BasePresenter<CombinedView> implements PayActionView {
    private final UserValidatePresenter questionPresenter;
    private final DualPresenter captchaPresenter;
    private final boolean merchant;

    public SecurityPresenter(boolean merchant) {
        super();
        this.merchant = merchant;
        questionPresenter = new UserValidatePresenter(merchant);
        // this.merchant and merchant hold the same value here, so both children receive the same
        // flag.
        captchaPresenter = new DualPresenter(this.merchant);
    }

    @Override
    public void onPayAction(String registerName, String codeType) {
        captchaPresenter.onPayAction(registerName, codeType);
    }

    @Override
    public void onPayActionDetail(String registerName, OrderType optionType, String code, String codeType, HashMap<String, String> map) {
        captchaPresenter.onPayActionDetail(registerName, optionType, code, codeType, map);
    }

    @Override
    public void cancelAllRequest() {
        questionPresenter.cancelAllRequest();
        captchaPresenter.cancelAllRequest();
    }

    @Override
    public void detach() {
        super.detach();
        questionPresenter.detach();
        captchaPresenter.detach();
    }

    @Override
    public void attach(CombinedView t) {
        // The same view object is handed to both children, so CombinedView must be assignable to
        // the view type each child expects.
        super.attach(t);
        questionPresenter.attach(t);
        captchaPresenter.attach(t);
    }

    public void requestQuestionsByName(String rN) {
        questionPresenter.validateUser(rN);
    }
}

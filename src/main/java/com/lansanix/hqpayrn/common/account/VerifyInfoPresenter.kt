/*
 * Bundles two presenters behind one CombinedJsonView, so callers deal with a single object.
 * register() goes to a UserValidatePresenter built with the merchant flag. onPayResult goes to a
 * secondary listener fixed once in init: ResultPresenter for merchants, BasicPresenter otherwise.
 * attach, detach and cancelAllRequest fan out to both, so the inner presenters follow the outer
 * view's lifetime. ResultPresenter relays a QuestionCaptchaPresenter's callbacks to its view,
 * while BasicPresenter hands the view straight to a LoginPasswordPresenter.
 */
package com.lansanix.hqpayrn.common.account

import com.google.gson.JsonObject
import com.lansanix.hqpayrn.common.bean.BaseBean
import com.lansanix.hqpayrn.common.contract.CombinedJsonView
import com.lansanix.hqpayrn.common.contract.ConfigView
import com.lansanix.hqpayrn.common.contract.DataView
import com.lansanix.hqpayrn.common.contract.PayListener
import com.lansanix.hqpayrn.common.model.OrderType

/**
 * 用户校验信息处理类
 */
class VerifyInfoPresenter constructor(private val merchant: Boolean) : BasePresenter<CombinedJsonView>(), PayListener {


    /**
     * Acts as the ConfigView of its inner presenter and forwards each callback to its own view
     * through view?, so callbacks that arrive while no view is attached are dropped.
     */
    private class ResultPresenter : BasePresenter<DataView>(), PayListener, ConfigView {

        private val presenter: QuestionCaptchaPresenter = QuestionCaptchaPresenter()

        override fun attach(view: DataView) {
            super.attach(view)
            // Attaches itself rather than the view, so the inner presenter's callbacks pass
            // through the overrides below.
            presenter.attach(this)
        }

        override fun detach() {
            super.detach()
            presenter.detach()
        }

        override fun cancelAllRequest() {
            presenter.cancelAllRequest()
        }

        override fun onPayResult(registerName: String, optionType: OrderType, map: HashMap<String, String>?) {
            // Only the name and map are passed on; optionType is not forwarded.
            presenter.requestQuestions(registerName, map)
        }

        override fun onConfigLoaded(result: BaseBean<JsonObject?>) {
            // A loaded config reaches the view as ordinary data through onDataLoaded.
            view?.onDataLoaded(result)
        }

        override fun onStart(TAG: String?, url: Any?) {
            view?.onStart(TAG, url)
        }

        override fun onComplete(url: Any?) {
            view?.onComplete(url)
        }

        override fun showError(errorMsg: String?, any: Any?) {
            view?.showError(errorMsg, any)
        }
    }

    private class BasicPresenter : BasePresenter<DataView>(), PayListener {

        private val presenter: LoginPasswordPresenter = LoginPasswordPresenter()

        override fun attach(view: DataView) {
            super.attach(view)
            // Here the view itself is attached, so the inner presenter reports to it directly with
            // no relay.
            presenter.attach(view)
        }


        override fun detach() {
            super.detach()
            presenter.detach()
        }

        override fun cancelAllRequest() {
            presenter.cancelAllRequest()
        }

        override fun onPayResult(registerName: String, optionType: OrderType, map: HashMap<String, String>?) {
            presenter.onPayResult(registerName, optionType, map)
        }
    }


    private val primaryPresenter: UserValidatePresenter
    /**
     * Typed as PayListener, yet lifecycle calls reach it through a cast to BasePresenter; both
     * nested classes extend BasePresenter, so the cast succeeds.
     */
    private val secondaryPresenter: PayListener

    override fun attach(view: CombinedJsonView) {
        super.attach(view)
        primaryPresenter.attach(view)
        (secondaryPresenter as BasePresenter<CombinedJsonView>).attach(view)
    }

    override fun detach() {
        super.detach()
        primaryPresenter.detach()
        (secondaryPresenter as BasePresenter<CombinedJsonView>).detach()
    }

    override fun cancelAllRequest() {
        primaryPresenter.cancelAllRequest()
        (secondaryPresenter as BasePresenter<CombinedJsonView>).cancelAllRequest()
    }

    fun register(rN: String) {
        primaryPresenter.validateUser(rN)
    }

    override fun onPayResult(registerName: String, optionType: OrderType, map: HashMap<String, String>?) {
        secondaryPresenter.onPayResult(registerName, optionType, map)
    }


    init {
        primaryPresenter = UserValidatePresenter(merchant)
        secondaryPresenter = if (merchant) ResultPresenter() else BasicPresenter()
    }
}

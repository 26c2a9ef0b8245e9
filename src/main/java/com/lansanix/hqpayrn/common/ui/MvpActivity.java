/*
 * Base for screens that use a presenter. onCreate builds the presenter with createPresenter,
 * attaches this activity as its view, then calls onViewReady; onDestroy cancels requests and
 * detaches it. As a RequestCallback it shows the load dialog on onStart and hides it on
 * onComplete, both gated by shouldHandle on the request tag. In showError, a not-logged-in message
 * logs out, restarts in a cleared task and toasts; any other message is just toasted.
 */
package com.lansanix.hqpayrn.common.ui;

import android.content.Intent;
import android.os.Bundle;

import com.lansanix.hqpayrn.base.ext.ToastExtKt;
import com.lansanix.hqpayrn.common.R;
import com.lansanix.hqpayrn.common.AppContext2;
import com.lansanix.hqpayrn.common.account.BasePresenter;
import com.lansanix.hqpayrn.common.callback.RequestCallback;
import com.lansanix.hqpayrn.common.launcher.ActivityLauncher;
import com.lansanix.hqpayrn.common.util.BillStatus;

public abstract class MvpActivity<V extends RequestCallback, P extends BasePresenter<V>> extends TitleBarActivity implements RequestCallback {

    private P presenter;

    protected final P getPresenter() {
        return presenter;
    }

    @Override
    public void onComplete(Object obj) {
        if (shouldHandle(obj)) {
            dismissLoadDialog();
        }

    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // createPresenter may return null, in which case nothing is attached and getPresenter
        // returns null.
        presenter = createPresenter();
        if (null != presenter) {
            // Because of erasure this cast is not checked at runtime, so a subclass that does not
            // implement V is not caught here.
            presenter.attach((V) this);
        }
        // Runs after attach, so subclasses can start requests from onViewReady.
        onViewReady();

    }


    public abstract P createPresenter();

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (null != presenter) {
            presenter.cancelAllRequest();
        }
        if (null != presenter) {
            presenter.detach();
        }

    }

    /**
     * Subclasses override this to ignore some request tags; by default every tag shows and hides
     * the dialog.
     */
    public boolean shouldHandle(Object obj) {
        return true;
    }

    @Override
    public void onStart(String msg, Object obj) {
        if (shouldHandle(obj)) {
            showLoadDialog(msg, obj, shouldCancelLoadDialog(obj));
        }
    }

    @Override
    public void showError(String msg, Object obj) {
        if (BillStatus.Companion.isNotLoggedIn(msg)) {
            AppContext2.getInstance().logout();
            ActivityLauncher.Builder builder = new ActivityLauncher.Builder(this);
            // CLEAR_TASK together with NEW_TASK drops the current back stack and starts the target
            // in a fresh task.
            builder.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            builder.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            builder.setClassName("");
            builder.build().launch();
            ToastExtKt.toast$default(this, R.string.login_unAuth, 0, 2, null);
        } else {
            ToastExtKt.toast$default(this, msg, 0, 2, null);
        }

    }


    public void onViewReady() {

    }


}

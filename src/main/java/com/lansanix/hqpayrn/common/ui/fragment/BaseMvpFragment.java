package com.lansanix.hqpayrn.common.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lansanix.hqpayrn.base.ext.ToastExtKt;
import com.lansanix.hqpayrn.common.R;
import com.lansanix.hqpayrn.common.AppContext2;
import com.lansanix.hqpayrn.common.util.BillStatus;
import com.lansanix.hqpayrn.common.account.BasePresenter;
import com.lansanix.hqpayrn.common.launcher.ActivityLauncher;
import com.lansanix.hqpayrn.common.ui.TitleBarActivity;
import com.lansanix.hqpayrn.common.callback.RequestCallback;

/**
 * Subclasses must implement T, because this fragment is attached to the presenter as T through an
 * unchecked cast.
 */
public abstract class BaseMvpFragment<T extends RequestCallback, P extends BasePresenter<T>> extends BaseLazyFragment implements RequestCallback {

    /**
     * 加载框的显示选项，子类可以重写
     */
    public boolean shouldShowProgress(Object option) {
        return true;
    }

    protected final P getPresenter() {
        return presenter;
    }

    private P presenter;

    public abstract P createPresenter();

    public boolean shouldHandleResult(Object option) {
        return true;
    }


    @Override
    public View l1(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.l1(inflater, container, savedInstanceState);
        // A new presenter is created and attached each time the view is created.
        presenter = createPresenter();
        if (presenter != null) {
            presenter.attach((T) this);
        }
        return rootView;
    }

    @Override
    public void o1() {
        // Requests are cancelled before detaching. Both steps are skipped when createPresenter
        // returned null.
        super.o1();
        if (presenter != null) {
            presenter.cancelAllRequest();
        }

        if (presenter != null) {
            presenter.detach();
        }

        clearCache();
    }

    @Override
    public void onComplete(Object option) {
        // The non-short-circuit & still calls shouldHandleResult when the host is not a
        // TitleBarActivity.
        if (shouldHandleResult(option) & (W() instanceof TitleBarActivity)) {
            TitleBarActivity activity = (W() instanceof TitleBarActivity) ? (TitleBarActivity) W() : null;
            if (activity != null)
                activity.dismissLoadDialog();
        }
    }

    @Override
    public void onStart(String methodName, Object option) {
        if (shouldHandleResult(option) & (W() instanceof TitleBarActivity)) {
            TitleBarActivity activity = (W() instanceof TitleBarActivity) ? (TitleBarActivity) W() : null;
            if (activity != null)
                activity.showLoadDialog(methodName, option, shouldShowProgress(option));
        }
    }

    @Override
    public void showError(String errorCode, Object option) {
        // Unauthorized: logs out, restarts at login and shows a fixed message. Any other code is
        // shown as given.
        if (BillStatus.Companion.isUnauthorized(errorCode)) {
            AppContext2.getInstance().logout();

            ActivityLauncher.Builder builder = new ActivityLauncher.Builder(s0());
            // CLEAR_TASK only takes effect together with NEW_TASK, so the login screen starts on
            // an emptied task.
            builder.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            builder.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            builder.setClassName("com.lansanix.hqpayrn.ui.LoginActivity");
            builder.build().launch();

            ToastExtKt.showToast(s0(), R.string.login_unAuth, 0, 2, null);
        } else {
            ToastExtKt.showToast(s0(), errorCode, 0, 2, null);
        }
    }
}

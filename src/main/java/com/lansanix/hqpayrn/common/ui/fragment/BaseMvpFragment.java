/*
 * Adds a presenter and request-callback handling to the lazy fragment. A new presenter is created
 * and attached each time the view is created, and its requests are cancelled and it is detached
 * when the view is destroyed. Request start and completion show and hide the host activity's
 * loading dialog. Errors are shown as toasts, and a not-logged-in code sends the user to the login
 * screen.
 */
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Created after the superclass has inflated the root view; a null presenter is allowed and
        // skips attach, cancel and detach.
        presenter = createPresenter();
        if (presenter != null) {
            presenter.attach((T) this);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            // Pending requests are cancelled while the presenter is still attached, and only then
            // is it detached.
            presenter.cancelAllRequest();
        }

        if (presenter != null) {
            presenter.detach();
        }

        clearCache();
    }

    @Override
    public void onComplete(Object option) {
        // Acts only when shouldHandleResult allows this option and the host is a TitleBarActivity;
        // any other host gets no loading dialog.
        if (shouldHandleResult(option) & (getActivity() instanceof TitleBarActivity)) {
            TitleBarActivity activity = (getActivity() instanceof TitleBarActivity) ? (TitleBarActivity) getActivity() : null;
            if (activity != null)
                activity.dismissLoadDialog();
        }
    }

    @Override
    public void onStart(String methodName, Object option) {
        if (shouldHandleResult(option) & (getActivity() instanceof TitleBarActivity)) {
            TitleBarActivity activity = (getActivity() instanceof TitleBarActivity) ? (TitleBarActivity) getActivity() : null;
            if (activity != null)
                activity.showLoadDialog(methodName, option, shouldShowProgress(option));
        }
    }

    @Override
    public void showError(String errorCode, Object option) {
        // A not-logged-in code logs out, then opens LoginActivity with NEW_TASK and CLEAR_TASK,
        // which together start it in a fresh task that replaces the existing back stack, and shows
        // the unauthorized message.
        if (BillStatus.Companion.isNotLoggedIn(errorCode)) {
            AppContext2.getInstance().logout();

            ActivityLauncher.Builder builder = new ActivityLauncher.Builder(getContext());
            builder.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            builder.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            builder.setClassName("com.lansanix.hqpayrn.ui.LoginActivity");
            builder.build().launch();

            ToastExtKt.toast$default(getContext(), R.string.login_unAuth, 0, 2, null);
        } else {
            // Any other code is shown as the toast text itself.
            ToastExtKt.toast$default(getContext(), errorCode, 0, 2, null);
        }
    }
}

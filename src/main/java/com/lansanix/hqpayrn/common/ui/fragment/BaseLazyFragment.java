/*
 * Fragment base that splits setup into two one-shot steps, both driven by lazyLoad from
 * onActivityCreated and setUserVisibleHint. initViews runs once per created view, and onLazyLoad
 * runs once, when the fragment is first visible with a view. On later passes, a condition given to
 * setCondition goes to onConditionReady; if none is pending, onConditionEmpty is called. Camera
 * permission results are routed to onCameraPermission.
 */
package com.lansanix.hqpayrn.common.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lansanix.hqpayrn.base.permission.PermissionFragment;
import com.lansanix.hqpayrn.base.permission.PermissionHost;
import com.lansanix.hqpayrn.base.permission.PermissionResult;

import java.util.HashMap;

public abstract class BaseLazyFragment extends PermissionFragment {
    private Object pendingCondition;
    public abstract void initViews(Bundle savedState);
    private boolean isViewCreated;
    private boolean isDataLoaded;
    private boolean isLazyLoaded;
    private View rootView;
    private Bundle savedState;

    public abstract int getLayoutId();

    public void onLazyLoad() {
    }

    /**
     * Held until both loads have run and getUserVisibleHint() is true. It is then delivered once and cleared.
     */
    public final void setCondition(Object condition) {
        this.pendingCondition = condition;
    }

    public void onConditionReady(Object condition) {
    }

    public void onConditionEmpty() {
    }

    // 视图创建后初始化一次；首次可见时懒加载；之后可见时处理待处理的条件
    private void lazyLoad() {
        Object condition;
        // Checked before the two steps below, so the call that first completes them delivers
        // nothing; delivery starts with a later visibility change or activity creation.
        if (isDataLoaded & isLazyLoaded & getUserVisibleHint()) {
            condition = this.pendingCondition;
            if (condition != null) {
                this.onConditionReady(condition);
                if (condition == null) this.onConditionEmpty();
            } else {
                this.onConditionEmpty();
            }
            this.pendingCondition = null;
        }
        // isDataLoaded is reset in onDestroyView, so initViews runs again for each new view.
        if (!isDataLoaded && isViewCreated) {
            isDataLoaded = true;
            Bundle savedState = this.savedState;
            // A null saved state becomes an empty Bundle, so initViews never receives null.
            initViews(savedState == null ? new Bundle() : savedState);
        }

        // isLazyLoaded is never reset, so onLazyLoad runs at most once per fragment instance even
        // if the view is recreated.
        if (!isLazyLoaded && getUserVisibleHint() && isViewCreated) {
            isLazyLoaded = true;
            onLazyLoad();
        }

    }

    public void onCameraPermission(boolean granted) {
    }

    public final void requestCameraPermission() {
        // Request code 100 ties this request to the case in onPermissionResult.
        PermissionHost.Defaults.myRequestPermissionDefault(this, 100, "android.permission.CAMERA", true, null, 8, null);
    }

    @Override
    public void onPermissionResult(int requestCode, PermissionResult[] permissions, boolean allGranted) {
        super.onPermissionResult(requestCode, permissions, allGranted);
        switch (requestCode) {
            case 100:
                this.onCameraPermission(allGranted);
                break;
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.lazyLoad();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.isViewCreated = true;
        this.savedState = savedInstanceState;
        View view = inflater.inflate(getLayoutId(), (ViewGroup) null);
        this.rootView = view;
        return view;
    }

    protected final <T extends View> T findView(int id) {
        View view = this.rootView;
        if (view == null) {
            // Fails with a NullPointerException if called before onCreateView has set the root
            // view.
            throw null;
        } else {
            return view.findViewById(id);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.isViewCreated = false;
        this.isDataLoaded = false;
        this.clearCache();
    }

    public void clearCache() {
        HashMap cache = this.cache;
        if (cache != null) {
            cache.clear();
        }
    }

    @Override
    public Context getContext() {
        Context context = super.getContext();
        if (context == null) {
            // Throws a NullPointerException instead of returning null when the fragment has no
            // context.
            throw null;
        } else {
            return context;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.lazyLoad();
    }

    private HashMap cache;
}

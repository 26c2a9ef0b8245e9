/*
 * Keeps a presenter's view either weakly through attach or strongly through setView. getView
 * prefers the strong reference, and detach drops both references. Subclasses define how pending
 * requests are stopped.
 */
package com.lansanix.hqpayrn.presenter;

import java.lang.ref.WeakReference;

public abstract class BasePresente<T> {
    /**
     * 弱引用持有的View
     */
    private WeakReference<T> weakReference;
    private T strongReference;
    /**
     * 关联View
     *
     * @param view 要关联的View
     */
    public void attach(T view) {
        weakReference = new WeakReference<>(view);
    }

    /**
     * View是否还关联着
     *
     * @return true 还关联着，false close
     */
    public boolean isViewAttach() {
        // A view set through setView counts as attached even when attach was never called.
        if (strongReference != null) return true;
        return (weakReference != null && weakReference.get() != null);
    }

    /**
     * 释放对View的引用
     */
    public void detach() {
        // Both references are cleared, so getView returns null afterwards until the view is
        // attached or set again.
        strongReference = null;
        if (weakReference != null) {
            weakReference.clear();
        }
        weakReference = null;
    }

    /**
     * 强引用持有View，优先于弱引用返回
     */
    public final void setView(T t){
        strongReference = t;
    }

    /**
     * 获取View，优先返回强引用，否则返回弱引用中的View
     *
     * @return
     */
    protected final T getView() {
        T reference = strongReference == null ? ( (weakReference != null) ? weakReference.get() : null) : strongReference;
        return reference;
    }

    /**
     * 结束所有请求
     */
    public abstract void cancelAllRequest();
}

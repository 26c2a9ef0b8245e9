/*
 * Keeps a presenter's view either strongly through setView or weakly through attach. getView and
 * isViewAttach prefer the strong one, the weak one counts only until it is collected, and detach
 * drops both.
 */
package com.lansanix.hqpayrn.common.account;

import java.lang.ref.WeakReference;

public abstract class BasePresenter<T> {

  private T strongReference;

  private WeakReference<T> weakReference;

  public abstract void cancelAllRequest();

  protected final T getView() {
    return this.strongReference != null ? this.strongReference
        : (this.weakReference != null ? this.weakReference.get() : null);
  }

  public void attach(T view) {
    // Replaces only the weak reference, so a view set by setView still wins in getView.
    this.weakReference = new WeakReference<>(view);
  }

  public void detach() {
    strongReference = null;
    if (weakReference != null) {
      weakReference.clear();
    }
    weakReference = null;
  }

  public boolean isViewAttach() {
    return strongReference != null || (weakReference != null && weakReference.get() != null);
  }

  public final void setView(T view) {
    strongReference = view;
  }
}

/*
 * Wraps another RequestCallback, passing start events and errors on to it when a delegate is
 * present. Its own onComplete does nothing, so the delegate only hears of completion through
 * showError.
 */
package com.lansanix.hqpayrn.common.callback;

public final class DelegatingRequestCallback implements RequestCallback {

    /**有选择的做一些事，其他的应该委托给其他的回调*/

    private final RequestCallback delegate;

    public DelegatingRequestCallback(RequestCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onStart( String message, Object data) {
        if (delegate != null) {
            delegate.onStart(message, data);
        }
    }

    @Override
    public void onComplete(Object data) {

    }

    @Override
    public void showError(String error, Object data) {
        if (delegate != null) {
            delegate.showError(error, data);
        }
        // After an error the delegate also gets onComplete with the same data, so its finishing
        // steps still run.
        if (delegate != null) {
            delegate.onComplete(data);
        }
    }

}

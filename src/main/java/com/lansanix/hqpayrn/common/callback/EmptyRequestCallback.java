/*
 * Implements every RequestCallback method as a no-op, for callers that need a callback but ignore
 * all events.
 */
package com.lansanix.hqpayrn.common.callback;

public class EmptyRequestCallback implements RequestCallback {
    @Override
    public void onStart( String message, Object data) {

    }

    @Override
    public void onComplete(Object data) {

    }

    @Override
    public void showError( String error, Object data) {

    }
}

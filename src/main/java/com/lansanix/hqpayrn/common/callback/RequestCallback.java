/*
 * Defines the three request events that views receive (start, completion and error), each carrying
 * an optional data object. The nested helper class supplies static calls that fill omitted
 * arguments with null: bit 1 of the mask nulls the first parameter and bit 2 the second. A
 * non-null trailing argument is rejected with an exception.
 */
package com.lansanix.hqpayrn.common.callback;

/**
 * 统一回调接口支持默认值
 * */
public interface RequestCallback {

    void onStart( String message, Object desc);

    void onComplete(Object desc);

    void showError( String error, Object desc);

    final class RequestCallbackKt {
        public static void completeWithDefaults( RequestCallback requestCallback, Object obj, int i, Object obj2) {
            if (obj2 != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: onComplete");
            }
            // Mask 1 passes null instead of obj, so completeWithDefaults(cb, x, 1, null) calls
            // cb.onComplete(null).
            requestCallback.onComplete((i & 1) != 0 ? null : obj);
        }

        public static void startWithDefaults( RequestCallback requestCallback, String str, Object obj, int i, Object obj2) {
            if (obj2 != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: onStart");
            }
            requestCallback.onStart((i & 1) != 0 ? null : str, (i & 2) != 0 ? null : obj);
        }

        public static void showErrorWithDefaults( RequestCallback requestCallback, String str, Object obj, int i, Object obj2) {
            if (obj2 != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: showError");
            }
            // Only the data argument can be defaulted here. The error text is always passed as
            // given, so mask 2 with error "x" calls showError("x", null).
            requestCallback.showError(str, (i & 2) != 0 ? null : obj);
        }
    }
}

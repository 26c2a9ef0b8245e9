/*
 * Contract for verifying a code for an account and type, with a static helper that fills in the
 * last flag when the mask asks for it.
 */
package com.lansanix.hqpayrn.common.contract;

public interface CodeVerifyView {
    void verifyCode(String account, String code, String type, boolean silent);

    public static final class DefaultImpls {
        // The last flag defaults to false when bit 8 of the mask is set
        public static void verifyCode$default(CodeVerifyView codeVerifyView, String account, String code, String type, boolean silent, int mask, Object marker) {
            // Only a null marker gets through; any other value throws
            // UnsupportedOperationException.
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: verifyCode");
            } else if ((mask & 8) != 0) {
                silent = false;
                codeVerifyView.verifyCode(account, code, type, silent);
            } else {
                codeVerifyView.verifyCode(account, code, type, silent);
            }
        }
    }
}

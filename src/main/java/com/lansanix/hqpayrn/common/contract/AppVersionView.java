/*
 * Contract for a version check taking a version number and a platform string, with a static helper
 * that fills in the platform when the mask asks for it.
 */
package com.lansanix.hqpayrn.common.contract;

public interface AppVersionView {
    void getAppVersion(long version, String platform);

    public static final class DefaultImpls {
        // The platform defaults to "ANDROID" when bit 2 of the mask is set
        public static void getAppVersion$default(AppVersionView appVersionView, long version, String platform, int mask, Object marker) {
            // Only a null marker gets through; any other value throws
            // UnsupportedOperationException.
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: gerAppVersion");
            } else if ((mask & 2) != 0) {
                platform = "ANDROID";
                appVersionView.getAppVersion(version, platform);
            } else {
                appVersionView.getAppVersion(version, platform);
            }
        }
    }
}

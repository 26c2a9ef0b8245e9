/*
 * Value object for a permission request that is waiting for the system's answer: its code, the
 * permission names, a message, and whether to offer the settings dialog if access is refused. Only
 * getShowDialog is read by the shown code; the other fields take part only in equals, hashCode and
 * toString.
 */
package com.lansanix.hqpayrn.base.permission;

import java.util.Arrays;
import java.util.Objects;

public final class PermissionRequest {
    private final int requestCode;
    private final String[] permissions;
    private final String attention;
    private final boolean showDialog;

    public PermissionRequest(int requestCode, String[] permissions, String attention, boolean showDialog) {
        this.requestCode = requestCode;
        // The array is kept as passed, with no copy; PermissionActivity passes a clone so that the
        // caller's array stays separate.
        this.permissions = permissions;
        this.attention = attention;
        this.showDialog = showDialog;
    }

    public final boolean getShowDialog() {
        return showDialog;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other instanceof PermissionRequest) {
            PermissionRequest oth = (PermissionRequest) other;
            return (
                requestCode == oth.requestCode &&
                    Objects.equals(permissions, oth.permissions) &&
                    Objects.equals(attention, oth.attention) &&
                    showDialog == oth.showDialog
            );
        }

        return false;
    }

    @Override
    public int hashCode() {
        int result = requestCode;
        // Combines the fields with the usual multiply-by-31 pattern, hashing the array by its
        // contents and treating null fields as 0.
        result = result * 31 + (permissions != null ? Arrays.hashCode(permissions) : 0);
        result = result * 31 + (attention != null ? attention.hashCode() : 0);
        result = result * 31 + (showDialog ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "PermissionOperating(" +
            "request=" +
            requestCode +
            ", permissions=" +
            Arrays.toString(permissions) +
            ", attention=" +
            attention +
            ", showDialog=" +
            showDialog +
            ")";
    }
}

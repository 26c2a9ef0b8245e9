/*
 * Immutable pair of a permission name and whether it was granted, sent to onPermissionResult
 * callbacks as one array element per permission. Equality and hashing use both fields.
 */
package com.lansanix.hqpayrn.base.permission;

import java.util.Objects;

public final class PermissionResult {
    private final boolean granted;
    private final String permission;


    public PermissionResult(boolean granted,String permission) {
        this.granted = granted;
        this.permission=permission;//设置属性
    }
    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (other instanceof PermissionResult) {
            PermissionResult oth=(PermissionResult) other;
            return  this.granted==oth.granted&&Objects.equals(this.permission,oth.permission);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // For example, a granted result for permission p hashes to 31 * 1 + p.hashCode(), and a
        // refused one to p.hashCode(); a null permission adds 0.
        int grantedBit=this.granted?1:0;
        int result=grantedBit;
        result=31*result+(this.permission!=null?this.permission.hashCode():0);
         return result;
    }
    @Override
    public String toString() {
        return "PermissionResult(ok" +
            "=" +
            granted +
            ", permission=" +
            permission +
            ")";
    }
}

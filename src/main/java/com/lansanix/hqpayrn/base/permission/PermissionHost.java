/*
 * Declares the two request methods that PermissionActivity and PermissionFragment share, so that
 * code can ask for permissions without knowing which of them it holds. The nested Defaults helpers
 * fill in omitted arguments from a bit mask and then call the host's own method.
 */
package com.lansanix.hqpayrn.base.permission;

public interface PermissionHost {//接口,被2个类继承:PermissionActivity  PermissionFragment
    public void myRequestPermission(int request, String permission, boolean dialog, String info);

    public void myRequestPermissions(int request, String[] permission, boolean dialog, String info);

    //带默认参数的调用:mask中0x4表示dialog取默认值false,0x8表示info取默认提示
    static final class Defaults {
        /**
         * Only bits 0x4 and 0x8 of mask are read; for example mask 0xC sends dialog as false and
         * the fixed settings message as info, whatever values were passed.
         */
        public static void myRequestPermissionDefault(
            PermissionHost host,
            int request,
            String permission,
            boolean dialog,
            String info,
            int mask,
            Object defaults
        ) {
            // Any non-null defaults argument is rejected with UnsupportedOperationException before
            // the host is called.
            if (defaults != null)
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: myRequestPermission");

            boolean defaultDialog = (mask & 0x4) != 0 ? false : dialog;
            String defaultInfo = (mask & 0x8) != 0 ? "程序相关权限被拒绝,导致无法使用该功能,请设置授权" : info;
            host.myRequestPermission(
                request,
                permission,
                defaultDialog,
                defaultInfo
            );
        }


        /**
         * Works like myRequestPermissionDefault, but passes the whole permissions array on to
         * myRequestPermissions.
         */
        public static void myRequestPermissionsDefault(
            PermissionHost host,
            int request,
            String[] permissions,
            boolean dialog,
            String info,
            int mask,
            Object defaults
        ) {
            if (defaults != null)
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: myRequestPermissions");
            boolean defaultDialog = (mask & 0x4) != 0 ? false : dialog;
            String defaultInfo = (mask & 0x8) != 0 ? "程序相关权限被拒绝,导致无法使用该功能,请设置授权" : info;
            host.myRequestPermissions(
                request,
                permissions,
                defaultDialog,
                defaultInfo
            );
        }
    }
}

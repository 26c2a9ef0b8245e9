/*
 * Lets a fragment ask for runtime permissions by passing the request, with a reference to itself,
 * to its PermissionActivity, which later calls this fragment's onPermissionResult with the answer.
 * Subclasses override onPermissionResult to receive results.
 */
package com.lansanix.hqpayrn.base.permission;

import androidx.fragment.app.Fragment;

public class PermissionFragment extends Fragment implements PermissionHost {
    /**
     * When the fragment is detached, or its activity is not a PermissionActivity, the call does
     * nothing and no result is ever delivered.
     */
    public void myRequestPermission(int request, String permission, boolean dialog, String info) {
        //仅当所在Activity为PermissionActivity时转交申请
        if (getActivity() instanceof PermissionActivity) {
            ((PermissionActivity) getActivity()).requestFromFragment(this, request, permission, dialog, info);
        }
    }

    public void myRequestPermissions(int request, String[] permissions, boolean dialog, String info) {
        if (getActivity() instanceof PermissionActivity) {
            ((PermissionActivity) getActivity()).requestFromFragmentMulti(this, request, permissions, dialog, info);
        }
    }

    //空实现,由子类覆写以接收申请结果
    public void onPermissionResult(int request, PermissionResult[] permissions, boolean done) {
    }
}

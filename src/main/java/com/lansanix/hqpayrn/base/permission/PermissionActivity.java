/*
 * Routes runtime permission requests for an activity and for the fragments it hosts through one
 * place, keyed by the integer request code. A request first checks the current grant state. If
 * every permission is already held, or the device is below API 23, the result is reported at once
 * as done; otherwise the request is stored and the system prompt is shown. When the system
 * answers, the stored request is matched by its code and the result goes to the fragment that
 * asked for it or, if none did, to this activity's own onPermissionResult. When a permission is
 * refused and the request asked for a dialog, a prompt offers to open the app's permission
 * settings instead.
 */
package com.lansanix.hqpayrn.base.permission;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.SparseArray;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.lansanix.hqpayrn.base.util.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class PermissionActivity extends AppCompatActivity implements PermissionHost {
    /**
     * Holds the requests that are waiting for the system's answer, keyed by request code; an entry
     * is removed as soon as that answer arrives.
     */
    private final SparseArray<PermissionRequest> requests = new SparseArray<>();
    /**
     * Maps a request code to the fragment that started it; this map is the only thing that sends
     * the answer to a fragment instead of to the activity.
     */
    private final SparseArray<PermissionFragment> fragments = new SparseArray<>();

    /**
     * Each fragment entry is removed as it is used, so a fragment is called back at most once per
     * registration, and a later request that reuses the code goes to the activity unless it is
     * registered again.
     */
    private void deliverResult(int request, PermissionResult[] permissions, boolean done) {
        PermissionFragment fragment = fragments.get(request);
        fragments.remove(request);

        if (fragment != null) {
            //[PermissionFragment]发起申请回调
            fragment.onPermissionResult(request, permissions, done);
        } else {
            //[PermissionActivity]发起申请回调
            onPermissionResult(request, permissions, done);
        }
    }
    //判断是否有权限
    private boolean hasPermission(String permission) {
        return androidx.core.content.ContextCompat.checkSelfPermission(getApplicationContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void myRequestPermission(int request, String permission, boolean dialog, String info) {
        // Runtime permissions exist only from API 23 (M); on older systems a permission granted at
        // install counts as held.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (hasPermission(permission)) {
                deliverResult(request, new PermissionResult[]{new PermissionResult(true, permission)}, true);
            } else {
                // A second request with the same code, made before the first is answered, replaces
                // the stored entry.
                requests.put(request, new PermissionRequest(request, new String[]{permission}, info, dialog));
                ActivityCompat.requestPermissions(this, new String[]{permission}, request);
            }
        } else {
            deliverResult(request, new PermissionResult[]{new PermissionResult(true, permission)}, true);
        }
    }


    public void myRequestPermissions(int request, String[] permissions, boolean dialog, String info) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean all = true;
            // With an empty array the loop never runs and all stays true, so an empty result is
            // delivered at once as done.
            for (String permission : permissions) all &= hasPermission(permission);

            if (all) {
                List<PermissionResult> result = new ArrayList<>();
                for (String permission : permissions) {
                    result.add(new PermissionResult(true, permission));
                }
                deliverResult(request, result.toArray(new PermissionResult[0]), true);

            } else {
                // The stored request and the system call each get their own copy, so later changes
                // to the caller's array do not affect them.
                requests.put(request, new PermissionRequest(request, permissions.clone(), info, dialog));
                ActivityCompat.requestPermissions(this, permissions.clone(), request);
            }
        } else {
            //低于23的系统版本无需运行时申请,视为已授权
            List<PermissionResult> result = new ArrayList<>();
            for (String permission : permissions) {
                result.add(new PermissionResult(true, permission));
            }

            deliverResult(request, result.toArray(new PermissionResult[0]), true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int request, String[] permissions, int[] results) {
        // The superclass is called first so that fragments using the standard FragmentActivity
        // path still get their callbacks.
        super.onRequestPermissionsResult(request, permissions, results);

        // Codes this class never stored, such as requests made through other paths, are ignored
        // here.
        PermissionRequest operating = requests.get(request);
        if (operating != null) {
            requests.remove(request);

            List<PermissionResult> result = new ArrayList<>();
            // An empty answer, which the system can give when the interaction is cut short, counts
            // as not all granted.
            boolean all = permissions.length > 0;
            for (int index = 0; index < permissions.length; index++) {
                // The results array is read in step with permissions, one grant code for each
                // name.
                boolean granted = results[index] == PackageManager.PERMISSION_GRANTED;
                all = all && granted;
                result.add(new PermissionResult(granted, permissions[index]));
            }

            if (all) {
                //权限都同意
                deliverResult(request, result.toArray(new PermissionResult[0]), true);
            } else {
                // If any permission is refused and the request asked for a dialog, the user is
                // sent toward settings and no result callback runs for this code.
                if (operating.getShowDialog()) {
                    //提示到系统设置中授权
                    fragments.remove(request);

                    Context context = this;
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
                    builder.setTitle("授权");
                    builder.setMessage("程序相关权限被拒绝,导致无法使用该功能,请设置授权");
                    builder.setNegativeButton("取消", NoOpClickListener.INSTANCE);
                    builder.setPositiveButton("去授权", (dialog, which) -> AppInfo.openPermissionSettings(PermissionActivity.this));
                    builder.create().show();
                } else {
                    // done is false when at least one permission was refused, and the array still
                    // tells which were granted.
                    deliverResult(request, result.toArray(new PermissionResult[0]), false);
                }
            }
        }
    }

    //空实现,由子类覆写以接收申请结果
    public void onPermissionResult(int request, PermissionResult[] permissions, boolean done) {
    }

    /**
     * A shared click handler that does nothing, used so the cancel button only closes the dialog.
     */
    static final class NoOpClickListener implements
        DialogInterface.OnClickListener {
        public static final NoOpClickListener INSTANCE = new NoOpClickListener();

        private NoOpClickListener() {
        }

        @Override
        public final void onClick(DialogInterface dialog, int witch) {
        }
    }

    public final void requestFromFragment(PermissionFragment fragment, int request, String permission, boolean dialog, String info) {
        // The fragment is registered before the request because deliverResult can run at once,
        // within this call, when the permission is already held.
        fragments.put(request, fragment);
        myRequestPermission(request, permission, dialog, info);
    }

    public final void requestFromFragmentMulti(PermissionFragment fragment, int request, String[] permissions, boolean dialog, String info) {
        fragments.put(request, fragment);
        myRequestPermissions(request, permissions, dialog, info);
    }
}

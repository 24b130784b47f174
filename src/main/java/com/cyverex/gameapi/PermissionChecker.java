/*
 * A lazily created singleton that reads the permissions declared in the app's own manifest,
 * decides whether a runtime request is needed, and reports one int to the listener passed to
 * checkPermission. The result arrives either at once from checkPermission or later through
 * onRequestPermissionsResult, which the host activity has to forward. 0 means granted or not
 * needed, -1 means denied, and -2 means checking threw.
 */
package com.cyverex.gameapi;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.cyverex.gameapi.util.PermissionCheckListener;

import java.util.Arrays;

public class PermissionChecker {
    /**
     * The request code passed to requestPermissions; onRequestPermissionsResult only acts on
     * results that carry this value.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;
    private static PermissionChecker _instance = null;
    private String[] _permissions = null;
    private PermissionCheckListener _checkListener = null;

    public static PermissionChecker instance() {
        if(_instance == null) {
            _instance = new PermissionChecker();
        }

        return _instance;
    }

    private boolean permissionIsEmpty() {
        return _permissions == null || _permissions.length == 0;
    }

    public void checkPermission(Context activity, PermissionCheckListener listener) {
        // Kept so that a result arriving later through onRequestPermissionsResult still reaches a
        // listener; each call replaces the previous one.
        _checkListener = listener;

        try {
            // If the lookup throws, _permissions keeps whatever an earlier call stored, which is
            // null on the first call.
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            _permissions = packageInfo.requestedPermissions;
            System.out.println("~~~permission list is " + Arrays.toString(_permissions) + "~~~");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        System.out.println(Arrays.toString(_permissions));

        //no permission requested
        if (permissionIsEmpty()) {
            // A manifest that declares nothing needs no request, so success is reported
            // immediately.
            onPermissionChecked(0);
            return;
        }

        try {
            System.out.println("~~~build android sdk version is " + Build.VERSION.SDK_INT + "~~~");

            // Runtime grants exist only from API 23 (M) onward; on older versions declared
            // permissions are granted at install, so the check reports 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Only these two permissions are tested. When either is missing, the whole
                // declared list is requested and the answer comes back through
                // onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(activity, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                    System.out.println("~~~permission have granted~~~");
                    onPermissionChecked(0);
                } else {
                    System.out.println("~~~permission granted list is null~~~");
                    ((Activity)activity).requestPermissions(_permissions, PERMISSION_REQUEST_CODE);
                }
            } else {
                System.out.println("~~~android 6.0 do not need apply permissions dynamically!!!~~~");
                onPermissionChecked(0);
            }
        } catch (Exception e) {
            System.out.println("~~~check permission exception!!!~~~");
            // Any exception lands here, including the ClassCastException thrown when the context
            // passed in is not an Activity.
            onPermissionChecked(-2);
        }
    }


    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("permissionsResult", requestCode+"-----"+Arrays.toString(permissions));
        // Results under any other request code are ignored. Every requested permission must be
        // granted.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty result array, as with a cancelled request, counts as denied. For example,
            // results [0, -1] end as false after the loop.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                System.out.println("~~~" + permissions[0] + " permission granted~~~");
                onPermissionChecked(0);
            } else {
                System.out.println("~~~" + (permissions.length > 0 ? permissions[0] : "") + " permission denied~~~");
                onPermissionChecked(-1);
            }
        }
    }

    private void onPermissionChecked(int result) {
        // Without a listener the result is dropped silently.
        if(_checkListener == null) {
            return;
        }

        System.out.println("onPermissionChecked"+"==="+result);
        _checkListener.onChecked(result);
    }
}

/*
 * Checks one runtime permission through EasyPermissions and returns true if it is already granted.
 * Otherwise it starts a request that shows a rationale string and returns false. The outcome
 * arrives later through the EasyPermissions callbacks under the given requestCode.
 */
package app.common;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.Fragment;

import cn.teltaren.xxt.R;

import pub.devrel.easypermissions.EasyPermissions;

public class PermissionHelper {
    public static boolean requestCameraPermission(Activity activity, int requestCode) {
        String[] cameraPermissions = {Manifest.permission.CAMERA};
        if (EasyPermissions.hasPermissions(activity, cameraPermissions)) {
            return true;
        } else {
            EasyPermissions.requestPermissions(activity, activity.getString(R.string.request_camera), requestCode, cameraPermissions);
            return false;
        }
    }

    public static boolean requestStoragePermission(Activity activity, int requestCode) {
        String[] writePermission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(activity, writePermission)) {
            return true;
        } else {
            EasyPermissions.requestPermissions(activity, activity.getString(R.string.request_storage_for_download), requestCode, writePermission);
            return false;
        }
    }

    /**
     * This version reads the fragment's context and activity, so it must be called while the
     * fragment is attached.
     */
    public static boolean requestCameraPermission(Fragment fragment, int requestCode) {
        String[] cameraPermissions = {Manifest.permission.CAMERA};
        if (EasyPermissions.hasPermissions(fragment.getContext(), cameraPermissions)) {
            return true;
        } else {
            EasyPermissions.requestPermissions(fragment, fragment.getActivity().getString(R.string.request_camera), requestCode, cameraPermissions);
            return false;
        }
    }
}

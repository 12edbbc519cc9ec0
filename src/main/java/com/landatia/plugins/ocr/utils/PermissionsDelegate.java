/*
 * Wraps the runtime camera permission for one activity. It checks the permission and requests it
 * under request code 10. The activity must pass its permission callback to resultGranted, which
 * shows or hides the no_permission view.
 */
package com.landatia.plugins.ocr.utils;

import android.Manifest.permission;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.landatia.plugins.ocr.R;

public class PermissionsDelegate {
    private static final int REQUEST_CODE = 10;
    private final Activity activity;

    public PermissionsDelegate(Activity activity) {
        this.activity = activity;
    }

    public boolean hasCameraPermission() {
        int permissionCheckResult =
                ContextCompat.checkSelfPermission(activity, permission.CAMERA);
        return permissionCheckResult == PackageManager.PERMISSION_GRANTED;
    }

    public void requestCameraPermission() {
        ActivityCompat.requestPermissions(
                activity, new String[]{permission.CAMERA}, REQUEST_CODE);
    }

    public boolean resultGranted(int requestCode, String permissions[], int[] grantResults) {
        boolean permissionWasGranted = false;
        // Other request codes, an empty result array such as a cancelled request, or a first
        // permission other than camera are ignored and give false without touching the view.
        if (requestCode == REQUEST_CODE && grantResults.length >= 1 && permissions[0].equals(permission.CAMERA)) {
            final View view = activity.findViewById(R.id.no_permission);
            permissionWasGranted = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
            if (permissionWasGranted) {
                view.setVisibility(View.GONE);
            } else {
                // A denial asks again at once and leaves the no-permission view showing.
                requestCameraPermission();
                view.setVisibility(View.VISIBLE);
            }
        }
        return permissionWasGranted;
    }
}

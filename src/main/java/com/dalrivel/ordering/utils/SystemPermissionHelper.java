/*
 * Checks and requests the storage and camera permissions for one activity. The granted checks
 * answer at once. The request methods only start the system prompt, and the answer comes back to
 * the activity's onRequestPermissionsResult with REQUEST_SAVE_IMAGE or REQUEST_TAKE_PHOTO.
 */
package com.dalrivel.ordering.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class SystemPermissionHelper {
    /**
     * These request codes tell the two permission answers apart in the activity's result callback.
     */
    public static int REQUEST_SAVE_IMAGE = 301;
    public static int REQUEST_TAKE_PHOTO = 302;

    private final Activity m_activity;

    public SystemPermissionHelper(Activity activity) {
        m_activity = activity;
    }

    private boolean isGranted(String permission) {
        // Compares against PERMISSION_GRANTED, so a denied permission and one never asked for both
        // give false.
        return ContextCompat.checkSelfPermission(m_activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isSaveImagePermissionGranted() {
        // From Android 10 the picker and the app's own files need no storage permission.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public boolean isCameraPermissionGranted() {
        return isGranted(Manifest.permission.CAMERA);
    }

    public void requestPermissionsForSaveFileImage() {
        ActivityCompat.requestPermissions(m_activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_SAVE_IMAGE);
    }

    public void requestPermissionsTakePhoto() {
        ActivityCompat.requestPermissions(m_activity, new String[]{Manifest.permission.CAMERA}, REQUEST_TAKE_PHOTO);
    }
}

/*
 * Static helpers that check and request the location, camera and phone-call runtime permissions.
 * Each request carries its own request code. The activity's permission-result callback uses that
 * code to tell which request was answered, then passes the results to isGranted(int[]).
 */
package com.dalrivel.ordering.gps;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionsManager {
    /**
     * Request codes handed to requestPermissions and returned to the activity's result callback;
     * they must differ from each other.
     */
    public static int REQUEST_LOCATION_PERMISSIONS_CODE = 101;
    public static int REQUEST_CAMERA_PERMISSION_CODE = 102;
    public static int REQUEST_CALL_PHONE_PERMISSION_CODE = 103;

    private static boolean isGranted(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Either grant is enough, so coarse location alone counts as granted.
     */
    public static boolean areLocationPermissionsGranted(Activity activity) {
        return isGranted(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                || isGranted(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static void requestLocationPermissions(Activity activity) {
        // Both are asked for together, so the user may grant only the coarse one, which
        // areLocationPermissionsGranted still accepts.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSIONS_CODE);
    }

    /**
     * True when the request was answered and every permission in it granted.
     */
    public static boolean isGranted(int[] grantResults) {
        // An empty array means the request was interrupted before the user answered, and it counts
        // as refused.
        if (grantResults.length == 0)
            return false;
        for (int result : grantResults) {
            // One refusal is enough: for the location request, coarse granted and fine refused
            // gives false here, although areLocationPermissionsGranted would return true.
            if (result != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    public static boolean isCameraPermissionGranted(Activity activity) {
        return isGranted(activity, Manifest.permission.CAMERA);
    }

    public static void requestCameraPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION_CODE);
    }

    public static boolean isCallPhonePermissionGranted(Activity activity) {
        return isGranted(activity, Manifest.permission.CALL_PHONE);
    }

    public static void requestCallPhonePermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE_PERMISSION_CODE);
    }
}

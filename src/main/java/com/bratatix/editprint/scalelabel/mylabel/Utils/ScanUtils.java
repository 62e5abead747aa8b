/*
 * Wraps the camera permission and a zxing-android-embedded scan. The permission methods and
 * startScan are separate calls, so a caller checks hasCameraPermission, asks with
 * requestCameraPermission when it is missing, and scans once it is granted. The scan's answer
 * arrives in the activity's onActivityResult, where getScanResult pulls the text out of the result
 * Intent.
 */
package com.bratatix.editprint.scalelabel.mylabel.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

/**
 * Barcode and QR code scanning with the camera, through zxing-android-embedded's CaptureActivity.
 */
public class ScanUtils {
    public static boolean hasCameraPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestCameraPermission(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, requestCode);
    }

    /**
     * requestCode is what the caller matches in onActivityResult; the beep is off and the
     * orientation is left unlocked, so the scan screen turns with the device.
     */
    public static void startScan(Activity activity, int requestCode) {
        new IntentIntegrator(activity)
                .setRequestCode(requestCode)
                .setBeepEnabled(false)
                .setOrientationLocked(false)
                .initiateScan();
    }

    /**
     * The scanned text, or null when nothing was scanned.
     */
    public static String getScanResult(int resultCode, Intent data) {
        // This overload takes no request code, so it cannot tell a scan result from any other
        // activity result; the caller matches requestCode before calling it.
        IntentResult result = IntentIntegrator.parseActivityResult(resultCode, data);
        return result == null ? null : result.getContents();
    }
}

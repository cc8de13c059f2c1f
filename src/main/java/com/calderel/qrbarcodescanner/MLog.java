/*
 * Sends debug log lines under one fixed tag.
 */
package com.calderel.qrbarcodescanner;

import android.util.Log;

public class MLog {

    private static final String TAG = "QRBarcodeScanner";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}

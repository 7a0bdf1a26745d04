/*
 * Writes debug and error messages to the Android log, all under one shared tag.
 */
package com.fenvabex.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "Fenvabex";

    public static void D(String message) {
        Log.d(TAG, message);
    }

    public static void E(String message) {
        Log.e(TAG, message);
    }
}

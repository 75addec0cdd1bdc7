/*
 * Sends every wrapper log line to android.util.Log under the single tag "HJSDK", so one logcat
 * filter shows them all.
 */
package com.soltaza.wrapper.util;

import android.util.Log;

public class HJLog {
    private static final String TAG = "HJSDK";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable e) {
        Log.e(TAG, msg, e);
    }
}

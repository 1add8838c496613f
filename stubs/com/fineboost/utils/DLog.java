package com.fineboost.utils;

import android.text.TextUtils;
import android.util.Log;

/** Stand-in for the ad SDK core's DLog: writes to Android's log under the tag "DLog". */
public class DLog {
    private static final String TAG = "DLog";

    public static boolean isDebug() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void d(String... parts) {
        Log.d(TAG, TextUtils.join(" ", parts));
    }

    public static void e(Exception e) {
        Log.e(TAG, "error", e);
    }
}

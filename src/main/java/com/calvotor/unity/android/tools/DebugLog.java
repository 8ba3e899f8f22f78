/*
 * Passes the library's messages unchanged to Android's Log at debug level.
 */
package com.calvotor.unity.android.tools;

import android.util.Log;

/**
 * Debug-level log lines of the library.
 */
public class DebugLog {
    
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}

// Stand-in for SafeDK's ad-monitoring logger, which no registry serves: only the call the plug-in makes.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {

    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}

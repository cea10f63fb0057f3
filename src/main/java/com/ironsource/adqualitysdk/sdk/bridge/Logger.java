/*
 * Static wrappers over android.util.Log at the verbose, debug, warning and error levels. log()
 * joins the message and the data with a space, so null data prints as "null".
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.util.Log;

/**
 * The bridge part's log, through android.util.Log.
 */
final class Logger {
    private Logger() {
    }

    static void verbose(String tag, String message) {
        Log.v(tag, message);
    }

    static void log(String tag, String message, Object data) {
        Log.d(tag, message + " " + data);
    }

    static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    static void error(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }
}

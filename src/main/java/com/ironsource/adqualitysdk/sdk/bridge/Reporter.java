package com.ironsource.adqualitysdk.sdk.bridge;

/**
 * Reports the events and errors of the bridge part; no service for them is known, so they go to
 * its Logger.
 */
final class Reporter {
    private static final String TAG = "Reporter";

    private Reporter() {
    }

    static void reportEvent(String sensitivity, String name, String category, String value) {
        Logger.verbose(TAG, sensitivity + " event " + name + " (" + category + "): " + value);
    }

    /**
     * Fatal errors are logged with their stack trace; others are logged as a warning with only the
     * error's toString.
     */
    static void reportError(String tag, String message, Throwable error, boolean fatal) {
        if (fatal) {
            Logger.error(tag, message, error);
        } else {
            Logger.warn(tag, message + ": " + error);
        }
    }
}

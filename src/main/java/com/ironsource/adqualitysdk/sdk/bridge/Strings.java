package com.ironsource.adqualitysdk.sdk.bridge;

/**
 * Helpers for the script's string values; this class is not meant to be instantiated.
 */
final class Strings {
    private Strings() {
    }

    /**
     * A script's string value: the given one, or an empty string for none.
     */
    static String wrap(String value) {
        return value == null ? "" : value;
    }
}

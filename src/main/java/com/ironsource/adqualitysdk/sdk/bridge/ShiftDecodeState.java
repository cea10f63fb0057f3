package com.ironsource.adqualitysdk.sdk.bridge;

/**
 * State of AppInfoUtils' character-table decoder.
 */
final class ShiftDecodeState {
    /**
     * Shared by all callers; read and change index only while holding lock.
     */
    static final Object lock = new Object();
    static int index;

    private ShiftDecodeState() {
    }
}

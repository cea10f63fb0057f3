package com.ironsource.adqualitysdk.sdk.bridge;

/**
 * State of AppInfoUtils' XOR decoder.
 */
final class XorDecodeState {
    /**
     * Shared by all callers; read and change key and index only while holding lock.
     */
    static final Object lock = new Object();
    static int key;
    static int index;

    private XorDecodeState() {
    }
}

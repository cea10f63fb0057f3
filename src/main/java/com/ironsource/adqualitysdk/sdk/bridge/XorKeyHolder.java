package com.ironsource.adqualitysdk.sdk.bridge;

/**
 * State of WebViewBridge's XOR decoder.
 */
final class XorKeyHolder {
    /**
     * Shared by all callers; read and change key and index only while holding lock.
     */
    static final Object lock = new Object();
    static int index;
    static int key;

    private XorKeyHolder() {
    }

    /**
     * Four key chars taken from the seed, then the given chars; it decodes nothing.
     */
    static char[] expand(long seed, char[] chars, int count) {
        // Each char keeps the low 16 bits of the shifted seed. For example, seed
        // 0x0004000300020001 gives 1, 2, 3, 4, and then the given chars.
        char[] buffer = new char[4 + chars.length];
        for (int i = 0; i < 4; i++) {
            buffer[i] = (char) (seed >>> (16 * i));
        }
        System.arraycopy(chars, 0, buffer, 4, chars.length);
        return buffer;
    }
}

package com.ironsource.adqualitysdk.sdk.bridge;

/**
 * State of the table decoders of ConditionalExpression and StringValue.
 */
final class StringDecoder {
    /**
     * Shared by all callers; read and change length and index only while holding lock.
     */
    static final Object lock = new Object();
    static int length;
    static int index;

    private StringDecoder() {
    }
}

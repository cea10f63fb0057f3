package com.ironsource.adqualitysdk.sdk.bridge;

/**
 * What evaluating a node gives: a value, or none.
 */
public final class Result {
    private final Object value;

    public Result(Object value) {
        this.value = value;
    }

    /**
     * The value's truth: false for none, false, zero and an empty string; true for any other value.
     */
    public boolean asBoolean() {
        // NaN compares unequal to 0, so a NaN value counts as true.
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() > 0;
        }
        return value != null;
    }

    public boolean isEmpty() {
        return value == null;
    }

    /**
     * Stricter than asBoolean: only Boolean.TRUE counts, so 1 or "x" is not true here.
     */
    public boolean isTrue() {
        return Boolean.TRUE.equals(value);
    }
}

package com.ironsource.adqualitysdk.sdk.bridge;

import java.util.Objects;

/**
 * A term that gives its value; two are equal when they are of one class and hold equal values.
 */
public class ValueExpression<T> extends Term {
    private final T value;
    private final ValueOptions options;

    public ValueExpression(T value, ValueOptions options) {
        this.value = value;
        this.options = options;
    }

    @Override
    public Result evaluate(MethodContext context, Environment environment) {
        return new Result(value);
    }

    /**
     * options play no part in equality.
     */
    @Override
    public boolean equals(Object other) {
        // The classes are compared rather than using instanceof, so a ConstantExpression never
        // equals a plain ValueExpression holding the same value.
        return other != null && other.getClass() == getClass()
                && Objects.equals(value, ((ValueExpression<?>) other).value);
    }

    @Override
    public int hashCode() {
        // Built from value only, matching equals.
        return Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}

package com.ironsource.adqualitysdk.sdk.bridge;

/**
 * An expression that gives a fixed value.
 */
public final class ConstantExpression extends ValueExpression<Object> {
    /**
     * A constant has no options, so null is passed for them.
     */
    public ConstantExpression(Object value) {
        super(value, null);
    }
}

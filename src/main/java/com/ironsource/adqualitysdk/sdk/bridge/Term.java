package com.ironsource.adqualitysdk.sdk.bridge;

/**
 * An expression that gives a value, such as a condition or an operand.
 */
public abstract class Term extends Expression {
}

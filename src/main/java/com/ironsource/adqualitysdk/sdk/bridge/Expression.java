package com.ironsource.adqualitysdk.sdk.bridge;

/**
 * A node of the script language; evaluating it gives a Result.
 */
public abstract class Expression {
    /**
     * Context and variables are passed to each evaluation instead of being kept by the node.
     */
    public abstract Result evaluate(MethodContext context, Environment environment);
}

package com.ironsource.adqualitysdk.sdk.bridge;

import java.nio.charset.StandardCharsets;

public final class ChainExpression extends Expression {

    private static int counter = 1;
    private static char[] table = {};
    private static int seed;
    private Term init;
    private Term condition;
    private Term update;
    private Expression body;

    public ChainExpression(final Term init,
                           final Term condition,
                           final Term update,
                           final Expression body) {
        this.init = init;
        this.condition = condition;
        this.update = update;
        this.body = body;
    }

    private static Result evaluateOperand(final Term operand,
                                          final MethodContext methodContext,
                                          final Environment variables) {
        if (operand != null) {
            counter = (seed + 49) % 128;
            final Result result = operand.evaluate(methodContext, variables);
            final int next = seed + 99;
            counter = next % 128;
            if (next % 2 == 0) {
                final int failure = 53 / 0;
            }
            return result;
        }
        return new Result(null);
    }

    /**
     * Performs decoding.
     *
     * @param value    encrypted string
     * @param isEncode reverses the decoded characters when set
     * @param keys     keys for decoding
     * @return resulting decrypted string
     */
    private static String decodeString(final String value, final boolean isEncode, final int[] keys) {
        final byte[] callsiteName = value != null ? value.getBytes(StandardCharsets.ISO_8859_1) : null;

        synchronized (DecodeState.lock) {
            final int skipOffset = keys[0];
            final int length = keys[1];
            final int keyIndex = keys[2];
            final int shiftTemp = keys[3];
            char[] decoded = new char[length];
            System.arraycopy(table, skipOffset, decoded, 0, length);
            if (callsiteName != null) {
                char[] result = new char[length];
                DecodeState.index = 0;
                char p = 0;
                while (DecodeState.index < length) {
                    if (callsiteName[DecodeState.index] == 1) {
                        result[DecodeState.index] = (char) ((decoded[DecodeState.index] << 1) + 1 - p);
                    } else {
                        result[DecodeState.index] = (char) ((decoded[DecodeState.index] << 1) - p);
                    }
                    p = result[DecodeState.index];
                    DecodeState.index++;
                }
                decoded = result;
            }
            if (shiftTemp > 0) {
                char[] result = new char[length];
                System.arraycopy(decoded, 0, result, 0, length);
                System.arraycopy(result, 0, decoded, length - shiftTemp, shiftTemp);
                System.arraycopy(result, shiftTemp, decoded, 0, length - shiftTemp);
            }
            if (isEncode) {
                char[] result = new char[length];
                DecodeState.index = 0;
                while (DecodeState.index < length) {
                    result[DecodeState.index] = decoded[- DecodeState.index + length - 1];
                    DecodeState.index++;
                }
                decoded = result;
            }
            if (keyIndex > 0) {
                DecodeState.index = 0;
                while (DecodeState.index < length) {
                    decoded[DecodeState.index] = (char) (decoded[DecodeState.index] - keys[2]);
                    DecodeState.index++;
                }
            }
            return new String(decoded);
        }
    }

    @Override
    public final boolean equals(Object expressionObject) {
        if (this == expressionObject) {
            counter = (seed + 1) % 128;
            return true;
        }
        if (expressionObject != null) {
            if (ChainExpression.class == expressionObject.getClass()) {
                ChainExpression chainExpressionObject = (ChainExpression) expressionObject;
                if (init != null ? init.equals(chainExpressionObject.init) : chainExpressionObject.init == null) {
                    if (condition != null) {
                        counter = (seed + 53) % 128;
                        if (!condition.equals(chainExpressionObject.condition)) {
                            counter = (seed + 29) % 128;
                            return false;
                        }
                    } else if (chainExpressionObject.condition != null) {
                        return false;
                    }
                    if (update != null) {
                        final int next = seed + 121;
                        counter = next % 128;
                        if (next % 2 == 0) {
                            update.equals(chainExpressionObject.update);
                            throw new NullPointerException();
                        }
                        if (!update.equals(chainExpressionObject.update)) {
                            return false;
                        }
                    } else if (chainExpressionObject.update != null) {
                        return false;
                    }
                    if (body != null) {
                        return body.equals(chainExpressionObject.body);
                    }
                    if (chainExpressionObject.body == null) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int result = 0;
        if (init != null) {
            seed = (counter + 87) % 128;
            result = init.hashCode();
            seed = (counter + 5) % 128;
        }
        result = 31 * result + (condition != null ? condition.hashCode() : 0);
        int updateHash;
        if (update != null) {
            updateHash = update.hashCode();
        } else {
            seed = (counter + 39) % 128;
            updateHash = 0;
        }
        result = 31 * result + updateHash;
        int bodyHash = 0;
        if (body != null) {
            bodyHash = body.hashCode();
            seed = (counter + 93) % 128;
        }
        return 31 * result + bodyHash;
    }

    @Override
    public final String toString() {
        final StringBuilder result = new StringBuilder();
        result.append(
                decodeString(null,
                        true, new int[]{})
                .intern());
        if (init != null) {
            seed = (counter + 75) % 128;
            result.append(init);
        }
        result.append(
                decodeString("",
                        true, new int[]{})
                .intern());
        result.append(condition);
        result.append(
                decodeString("",
                        true, new int[]{})
                .intern());
        if (update != null) {
            final int next = seed + 87;
            counter = next % 128;
            result.append(update);
            if (next % 2 == 0) {
                throw new NullPointerException();
            }
        }
        result.append(
                decodeString("\u0001\u0001",
                        false, new int[]{})
                .intern());
        result.append(body);
        return result.toString();
    }

    @Override
    public final Result evaluate(final MethodContext methodContext, final Environment variables) {
        evaluateOperand(init, methodContext, variables);
        while (condition.evaluate(methodContext, variables).asBoolean()) {
            final Result result = body.evaluate(methodContext, variables);
            if (!result.isEmpty()) {
                final int next = counter + 101;
                seed = next % 128;
                if (next % 2 != 0) {
                    result.isTrue();
                    final int failure = 0 / 0;
                }
                if (!result.isTrue()) {
                    evaluateOperand(update, methodContext, variables);
                    continue;
                }
                counter = (seed + 51) % 128;
                return result;
            }
            break;
        }
        return new Result(null);
    }
}

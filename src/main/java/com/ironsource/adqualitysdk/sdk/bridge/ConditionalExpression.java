/*
 * Evaluates an if/else node of the bridge expression tree. The condition Term is evaluated once,
 * and its asBoolean() selects the then branch or, when false, the optional else branch; a missing
 * else yields Result(Boolean.FALSE). equals and hashCode compare and combine the three parts
 * structurally, and a null part matches only another null part. toString places the parts between
 * text fragments produced by decode, choosing some fragments by whether a branch is a
 * ConstantExpression. decode reads the static table and shift and locks StringDecoder.lock because
 * it works through StringDecoder's static length and index fields.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.io.UnsupportedEncodingException;

public final class ConditionalExpression extends Expression {

    private static int seed = 1;
    private static boolean useFirst = true;
    private static char[] table = {};
    private static int shift = 8;
    private static boolean useSecond = true;
    private static int counter;
    /**
     * Tested with asBoolean() in evaluate, which calls it without a null check, so a node that is
     * evaluated needs a non-null condition.
     */
    private Term condition;
    private Expression thenExpression;

    /**
     * May be null: evaluate then returns Result(Boolean.FALSE), and toString leaves out all else
     * text.
     */
    private Expression elseExpression;

    /**
     * Keeps the given references as they are; no copying and no null checks happen here.
     */
    public ConditionalExpression(final Term condition,
                                 final Expression thenExpression,
                                 final Expression elseExpression) {
        this.condition = condition;
        this.thenExpression = thenExpression;
        this.elseExpression = elseExpression;
    }

    /**
     * Performs decryption of values.
     *
     * @param offset      first offset
     * @param encryptedS1 first string for decoding
     * @param intArrays   decoding arrays
     * @param encryptedS2 second string for decoding
     * @return resulting decrypted string
     */
    private static String decode(final int offset, final String encryptedS1, final int[] intArrays, final String encryptedS2) {
        final byte[] encryptedB1;
        try {
            // An UnsupportedEncodingException for the named charset passes out unchanged through
            // rethrow, so decode needs no throws clause.
            encryptedB1 = encryptedS2 != null ? encryptedS2.getBytes("") : null;
        } catch (UnsupportedEncodingException e) {
            throw rethrow(e);
        }
        final char[] chars2 = encryptedS1 != null ? encryptedS1.toCharArray() : null;
        // StringDecoder.length and StringDecoder.index are static and shared with other decoders,
        // so all decoding that uses them must hold this lock.
        synchronized (StringDecoder.lock) {
            final char[] t = table;
            final int s = shift;
            // Exactly one source is used, by precedence: the bytes of encryptedS2 when useFirst is
            // set, otherwise the chars of encryptedS1 when useSecond is set, otherwise intArrays;
            // the chosen source must be non-null.
            if (useFirst) {
                StringDecoder.length = encryptedB1.length;
                StringDecoder.index = 0;
                final char[] decoded = new char[StringDecoder.length];
                while (StringDecoder.index < StringDecoder.length) {
                    // Walks the source from its end, so the output is reversed: for a length of 3,
                    // index 0 reads element 2 and index 2 reads element 0; the element plus offset
                    // indexes table, and shift is subtracted from that entry.
                    decoded[StringDecoder.index] = (char) (t[encryptedB1[StringDecoder.length - 1 - StringDecoder.index] + offset] - s);
                    StringDecoder.index++;
                }
                return new String(decoded);
            }
            if (useSecond) {
                StringDecoder.length = chars2.length;
                StringDecoder.index = 0;
                final char[] decoded = new char[StringDecoder.length];
                while (StringDecoder.index < StringDecoder.length) {
                    // Unlike the byte path, this path subtracts offset from the element to find
                    // the table index.
                    decoded[StringDecoder.index] = (char) (t[chars2[StringDecoder.length - 1 - StringDecoder.index] - offset] - s);
                    StringDecoder.index++;
                }
                return new String(decoded);
            }
            StringDecoder.length = intArrays.length;
            StringDecoder.index = 0;

            final char[] decoded = new char[StringDecoder.length];
            while (StringDecoder.index < StringDecoder.length) {
                decoded[StringDecoder.index] = (char) (t[intArrays[StringDecoder.length - 1 - StringDecoder.index] - offset] - s);
                StringDecoder.index++;
            }
            return new String(decoded);
        }
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

    @Override
    public final boolean equals(final Object expressionObject) {
        if (this == expressionObject) {
            counter = (seed + 99) % 128;
            return true;
        }
        if (expressionObject != null) {
            final int next = counter + 63;
            seed = next % 128;
            if (next % 2 == 0) {
                throw new NullPointerException();
            }
            // Requires the exact class, so only another ConditionalExpression can be equal.
            if (ConditionalExpression.class == expressionObject.getClass()) {
                ConditionalExpression conditionalExpressionObject = (ConditionalExpression) expressionObject;
                if (condition != null) {
                    if (!condition.equals(conditionalExpressionObject.condition)) {
                        counter = (seed + 47) % 128;
                        return false;
                    }
                } else if (conditionalExpressionObject.condition != null) {
                    return false;
                }
                // A null thenExpression matches only a null one; otherwise the then branches
                // decide through their own equals.
                if (thenExpression != null ? thenExpression.equals(conditionalExpressionObject.thenExpression) : conditionalExpressionObject.thenExpression == null) {
                    if (elseExpression != null) {
                        final int check = seed + 111;
                        counter = check % 128;
                        if (check % 2 == 0) {
                            return elseExpression.equals(conditionalExpressionObject.elseExpression);
                        }
                        elseExpression.equals(conditionalExpressionObject.elseExpression);
                        throw new NullPointerException();
                    }
                    // With condition and then branch already matching, two null else branches make
                    // the nodes equal.
                    if (conditionalExpressionObject.elseExpression == null) {
                        counter = (seed + 117) % 128;
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Combines the three part hashes with multiplier 31, counting null parts as 0; for
        // example, hashes 2 and 3 with no else give (2*31+3)*31+0 = 2015, so nodes that are equal
        // hash alike.
        int result = 0;
        if (condition != null) {
            final int next = seed + 55;
            counter = next % 128;
            result = condition.hashCode();
            if (next % 2 != 0) {
                final int failure = 18 / 0;
            }
        }
        result = 31 * result + (thenExpression != null ? thenExpression.hashCode() : 0);
        int elseHash = 0;
        if (elseExpression != null) {
            seed = (counter + 23) % 128;
            elseHash = elseExpression.hashCode();
        }
        return 31 * result + elseHash;
    }

    @Override
    public final String toString() {
        final StringBuilder result = new StringBuilder();
        // Each fragment's offset is 126 or 127 adjusted by a platform call, and every decoded
        // fragment is interned before it is appended.
        result.append(
                decode(Color.alpha(Color.TRANSPARENT) + 127,
                        null, null, "")
                .intern());
        result.append(condition);
        final float minVolume = AudioTrack.getMinVolume();
        // The sign of the minimum volume, as 1, 0 or -1, is subtracted from 127 to form the
        // offset.
        String decode = decode(127 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1),
                null, null, "");
        result.append(
                decode
                .intern());
        String thenPrefix;
        // A constant then branch gets a different leading fragment than any other expression.
        if (thenExpression instanceof ConstantExpression) {
            counter = (seed + 103) % 128;
            thenPrefix = decode(126 - TextUtils.lastIndexOf("", '0', 0, 0),
                    null, null, "");
        } else {
            thenPrefix = decode(View.MeasureSpec.makeMeasureSpec(0, 0) + 127,
                    null, null, "");
        }
        result.append(thenPrefix.intern());
        result.append(thenExpression);
        // The else text, including its separator fragments, is emitted only when an else branch
        // exists.
        if (elseExpression != null) {
            seed = (counter + 125) % 128;
            result.append((elseExpression
                    instanceof ConstantExpression
                    ? decode((ViewConfiguration.getEdgeSlop() >> 16) + 127,
                    null, null, "")
                    : decode(Color.argb(0, 0, 0, 0) + 127,
                    null, null, ""))
            .intern()
            );
            result.append(decode(126 - ImageFormat.getBitsPerPixel(ImageFormat.UNKNOWN),
                    null, null, "")
                    .intern());
            result.append(((!(elseExpression instanceof ConstantExpression))
                    ? decode(126 - (byte) KeyEvent.getModifierMetaStateMask(),
                    null, null, "")
                    : decode(127 -
                            TextUtils.indexOf("", ""), null, null, ""))
                    .intern());
            result.append(elseExpression);
            counter = (seed + 1) % 128;
        }
        return result.toString();
    }

    @Override
    public final Result evaluate(final MethodContext methodContext,
                                 final Environment variables) {
        seed = (counter + 55) % 128;

        // The condition is evaluated once per call, and the chosen branch's Result is returned
        // directly.
        if (condition.evaluate(methodContext, variables).asBoolean())
            return thenExpression.evaluate(methodContext, variables);
        if (elseExpression != null) {
            return elseExpression.evaluate(methodContext, variables);
        }
        // With no else branch, a false condition yields Result(Boolean.FALSE) rather than an empty
        // result.
        Result result = new Result(Boolean.FALSE);
        final int next = counter + 111;
        seed = next % 128;
        if (next % 2 == 0) {
            final int failure = 75 / 0;
        }
        return result;
    }
}

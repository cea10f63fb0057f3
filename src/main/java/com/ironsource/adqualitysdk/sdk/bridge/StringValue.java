/*
 * Represents a string literal in the bridge expression tree. The constructor passes the value
 * through Strings.wrap and hands it, with its options, to ValueExpression. toString places the
 * superclass text between two fragments produced by decode. decode uses the same table-and-shift
 * scheme as the other decoders and shares StringDecoder.lock with them.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.nio.charset.StandardCharsets;

public final class StringValue extends ValueExpression<String> {

    private static boolean useFirstTable = true;
    private static char[] table = new char[]{'h'};
    private static int shift = 70;
    private static int sequence = 1;
    private static boolean useSecondTable = true;
    private static int resultLength;

    public StringValue(final String value, final ValueOptions options) {
        // The raw value is not kept directly; Strings.wrap runs first, and its result is what
        // ValueExpression receives.
        super(Strings.wrap(value), options);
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
        // ISO_8859_1 is a StandardCharsets constant, so no checked exception can arise here.
        final byte[] encryptedB1 = encryptedS2 != null ? encryptedS2.getBytes(StandardCharsets.ISO_8859_1) : null;
        final char[] chars2 = encryptedS1 != null ? encryptedS1.toCharArray() : null;
        // Needed because StringDecoder.length and index are static and shared by every decoder
        // that locks this object.
        synchronized (StringDecoder.lock) {
            final char[] t = table;
            final int s = shift;
            // useFirstTable takes precedence over useSecondTable, and intArrays is read only when
            // both are false; the selected source must not be null.
            if (useFirstTable) {
                StringDecoder.length = encryptedB1.length;
                StringDecoder.index = 0;
                final char[] decoded = new char[StringDecoder.length];
                while (StringDecoder.index < StringDecoder.length) {
                    // Reads the source back to front, adding offset to each byte to index table
                    // and subtracting shift from the entry.
                    decoded[StringDecoder.index] = (char) (t[encryptedB1[StringDecoder.length - 1 - StringDecoder.index] + offset] - s);
                    StringDecoder.index++;
                }
                return new String(decoded);
            }
            if (useSecondTable) {
                StringDecoder.length = chars2.length;
                StringDecoder.index = 0;
                final char[] decoded = new char[StringDecoder.length];
                while (StringDecoder.index < StringDecoder.length) {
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
     * @return string representation
     */
    @Override
    public final String toString() {
        final String d1 = decode(Drawable.resolveOpacity(0, 0) + 127,
                null, null, "");
        // Text from ValueExpression, placed between the two fragments, which are interned before
        // concatenation.
        final String value = super.toString();
        final String d2 = decode(127 - View.MeasureSpec.makeMeasureSpec(0, 0),
                null, null, "");
        final String result = d1.intern()
                + value
                + d2.intern();
        final int next = sequence + 15;
        resultLength = next % 128;
        if (next % 2 != 0) {
            final int failure = 44 / 0;
        }
        return result;
    }
}

/*
 * Collects facts about the host app from the Android PackageManager (its package name, installer
 * package, version code and name, and label) into a caller-supplied JSONObject, and separately
 * returns the version name, checks a permission and reports which of two class names can be
 * loaded. Every JSON key, log tag and log text is produced at run time by one of two private
 * decoders. One decoder copies a slice of a shared char table and transforms it under a lock; the
 * other XORs chars with an index-scaled key and a fixed mask. Each public call updates the static
 * counters flowIndex and flowSeed, and their parity picks branches, so results can depend on
 * earlier calls.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Process;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppInfoUtils {
    /**
     * Each char in decodeXor is XORed with this mask; after the cast to char only its low 16 bits
     * matter.
     */
    private static long xorMask = 4837591564479406283L;
    // Opaque counters that steer the branch choices below.
    private static int flowIndex = 1;
    private static int flowSeed;
    /**
     * decodeChars copies params[1] chars from here starting at params[0], so offset plus length
     * must fit inside the table or arraycopy throws.
     */
    private static char[] charTable = {};

    // Decodes a string from the shared character table.
    private static String decodeChars(String str, boolean reverse, int[] params) throws UnsupportedEncodingException {
        byte[] bytes = str != null ? str.getBytes("") : null;
        String result;
        // The whole decode runs under the lock because ShiftDecodeState.index is a static loop
        // index shared by every caller.
        synchronized (ShiftDecodeState.lock) {
            // params must hold at least four ints, read as offset, length, shift and rotation.
            int offset = params[0];
            int length = params[1];
            int shift = params[2];
            int rotation = params[3];
            char[] chars = new char[length];
            System.arraycopy(charTable, offset, chars, 0, length);
            if (bytes != null) {
                char[] decoded = new char[length];
                ShiftDecodeState.index = 0;
                char previous = '\0';
                while (ShiftDecodeState.index < length) {
                    int index = ShiftDecodeState.index;
                    // Each output char is twice the table char, plus one when its byte is 1, minus
                    // the previous output char; for example table {3,5} with bytes {1,0} gives
                    // 6+1-0=7, then 10-7=3.
                    if (bytes[index] == 1) {
                        decoded[index] = (char) ((chars[index] << 1) + 1 - previous);
                    } else {
                        decoded[index] = (char) ((chars[index] << 1) - previous);
                    }
                    previous = decoded[index];
                    ShiftDecodeState.index = index + 1;
                }
                chars = decoded;
            }
            // Left rotation: with length 5 and rotation 2, split is 3, so copy[2..4] moves to the
            // front and copy[0..1] to positions 3 and 4.
            if (rotation > 0) {
                char[] copy = new char[length];
                System.arraycopy(chars, 0, copy, 0, length);
                int split = length - rotation;
                System.arraycopy(copy, 0, chars, split, rotation);
                System.arraycopy(copy, rotation, chars, 0, split);
            }
            // Reversal runs after rotation, so swapping these two steps would give a different
            // string.
            if (reverse) {
                char[] reversed = new char[length];
                ShiftDecodeState.index = 0;
                while (ShiftDecodeState.index < length) {
                    int index = ShiftDecodeState.index;
                    reversed[index] = chars[(length - index) - 1];
                    ShiftDecodeState.index = index + 1;
                }
                chars = reversed;
            }
            // The shift is applied last and subtracts the same amount from every char.
            if (shift > 0) {
                ShiftDecodeState.index = 0;
                while (ShiftDecodeState.index < length) {
                    int index = ShiftDecodeState.index;
                    chars[index] = (char) (chars[index] - params[2]);
                    ShiftDecodeState.index = index + 1;
                }
            }
            result = new String(chars);
        }
        return result;
    }

    // Decodes a string by XOR with a position-dependent key.
    private static String decodeXor(String str, int key) {
        char[] chars = str != null ? str.toCharArray() : null;
        // The key and loop index live in static XorDecodeState fields, so the lock keeps
        // concurrent decodes from mixing them.
        synchronized (XorDecodeState.lock) {
            XorDecodeState.key = key;
            char[] result = new char[chars.length];
            XorDecodeState.index = 0;
            while (XorDecodeState.index < chars.length) {
                int index = XorDecodeState.index;
                // At index 0 the key term is zero, so the first char is XORed with the mask alone.
                result[index] = (char) ((chars[index] ^ (XorDecodeState.key * index)) ^ xorMask);
                XorDecodeState.index++;
            }
            return new String(result);
        }
    }

    public static boolean checkPermission(Context context, String permission) {
        // With flowIndex at 1, counter is 126, so flowSeed becomes 126 and the even branch runs.
        int counter = flowIndex + 125;
        flowSeed = counter % 128;
        if (counter % 2 == 0) {
            // If the permission is denied, false is returned when flowSeed plus 49 is odd.
            if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                int next = flowSeed + 49;
                flowIndex = next % 128;
                if (next % 2 != 0) {
                    return false;
                }
                throw null;
            }
            int next = flowSeed + 69;
            flowIndex = next % 128;
            return true;
        }
        context.checkCallingOrSelfPermission(permission);
        throw null;
    }

    public static void putPackageDetails(Context context, JSONObject details) throws UnsupportedEncodingException {
        int counter = flowSeed + 17;
        flowIndex = counter % 128;
        String tag;
        String packageName;
        String packageNameKey;
        // Counter parity chooses the variant of the tag, which is then reused for every log
        // message below.
        if (counter % 2 != 0) {
            tag = decodeChars("", false, new int[0]).intern();
            packageName = context.getPackageName();
            packageNameKey = decodeXor("", 50497 - (Process.myTid() >> 22)).intern();
        } else {
            tag = decodeChars("", true, new int[0]).intern();
            packageName = context.getPackageName();
            packageNameKey = decodeXor("", 50497 / (Process.myTid() / 62)).intern();
        }
        try {
            // A failed put here is logged as an error; the later failures are logged as warnings.
            details.put(packageNameKey, packageName);
        } catch (JSONException e) {
            Logger.error(tag, decodeXor("", ExpandableListView.getPackedPositionChild(0L) + 23100).intern(), e);
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            // Stores the installer package name under its decoded key.
            details.put(decodeXor("", 41351 - (ViewConfiguration.getKeyRepeatTimeout() >> 16)).intern(), packageManager.getInstallerPackageName(packageName));
        } catch (JSONException e) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(decodeChars("", false, new int[0]).intern());
            stringBuilder.append(e.getLocalizedMessage());
            Logger.warn(tag, stringBuilder.toString());
        }
        try {
            // Both version puts share one try, so a missing package skips both keys, and a JSON
            // failure on the first skips the second.
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            details.put(decodeChars("", true, new int[0]).intern(), Integer.toString(packageInfo.versionCode));
            details.put(decodeChars("", true, new int[0]).intern(), packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            StringBuilder builder = new StringBuilder();
            long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
            // The comparison adds -1, 0 or 1 to the key, so a thread time of 0 gives 49990 and any
            // positive time gives 49991.
            builder.append(decodeXor("", 49990 + (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1)).intern());
            builder.append(packageName);
            builder.append(decodeXor("", 53951 + View.getDefaultSize(0, 0)).intern());
            Logger.warn(tag, builder.append(e.getLocalizedMessage()).toString());
        } catch (JSONException e) {
            StringBuilder builder = new StringBuilder();
            builder.append(decodeChars("", false, new int[0]).intern());
            builder.append(e.getLocalizedMessage());
            Logger.warn(tag, builder.toString());
        }
        try {
            // Both catch blocks return at once, so the counter update after this try runs only
            // when the label is stored.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            details.put(decodeXor("", 23819 - View.MeasureSpec.getSize(0)).intern(), packageManager.getApplicationLabel(applicationInfo).toString());
        } catch (PackageManager.NameNotFoundException e) {
            StringBuilder builder = new StringBuilder();
            builder.append(decodeXor("", 49991 + Color.blue(0)).intern());
            builder.append(packageName);
            builder.append(decodeXor("", 53951 + (ViewConfiguration.getPressedStateDuration() >> 16)).intern());
            Logger.warn(tag, builder.append(e.getLocalizedMessage()).toString());
            return;
        } catch (JSONException e) {
            StringBuilder builder = new StringBuilder();
            builder.append(decodeChars("", true, new int[0]).intern());
            builder.append(e.getLocalizedMessage());
            Logger.warn(tag, builder.toString());
            return;
        }
        int next = flowIndex + 101;
        flowSeed = next % 128;
        if (next % 2 != 0) {
            int crash = 74 / 0;
        }
    }

    public static String getVersionName(Context context) throws UnsupportedEncodingException {
        int counter = flowIndex + 41;
        flowSeed = counter % 128;
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        String versionName;
        try {
            // The version name is taken straight from PackageInfo and may itself be null.
            versionName = packageManager.getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // TextUtils.lastIndexOf on an empty string gives -1 and getMirror('0') gives '0' (48),
            // so the keys are 49991 and 53951, the same ones used in putPackageDetails.
            Logger.warn(decodeChars("", false, new int[0]).intern(), decodeXor("", 49992 + TextUtils.lastIndexOf("", '0')).intern() + packageName + decodeXor("", 53999 - AndroidCharacter.getMirror('0')).intern() + e.getLocalizedMessage());
            return null;
        }
        int next = flowIndex + 39;
        flowSeed = next % 128;
        return versionName;
    }

    public static String probeClassName() throws UnsupportedEncodingException {
        int counter = flowSeed + 91;
        flowIndex = counter % 128;
        String result;
        try {
            if (counter % 2 != 0) {
                // MeasureSpec.getMode reads only the top two bits, so both 0 and 1 give mode 0 and
                // both branches look up the name decoded with key 35089.
                Class.forName(decodeXor("", View.MeasureSpec.getMode(0) + 35089).intern());
                result = decodeChars("", true, new int[0]).intern();
            } else {
                Class.forName(decodeXor("", 35089 << View.MeasureSpec.getMode(1)).intern());
                result = decodeChars("", false, new int[0]).intern();
            }
        } catch (ClassNotFoundException e) {
            // When the first class is missing, a second name is tried, and its
            // ClassNotFoundException is swallowed, so the method still returns a decoded string.
            try {
                Class.forName(decodeXor("", 24018 - TextUtils.indexOf("", '0', 0, 0)).intern());
                return decodeChars("", false, new int[0]).intern();
            } catch (ClassNotFoundException ignored) {
                return decodeChars("", false, new int[0]).intern();
            }
        }
        int next = flowSeed + 75;
        flowIndex = next % 128;
        return result;
    }
}

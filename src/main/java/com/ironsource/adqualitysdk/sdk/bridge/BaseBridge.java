package com.ironsource.adqualitysdk.sdk.bridge;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseBridge<K, T> implements EventHandler<K, T> {

    // Shared counters that steer the opaque branches in this class.
    private static int controlCounter = 1;
    private static int controlState;
    private static char[] charTable = {};
    private static char pairDivisor = '\u0005';
    private static char[] pairTable = {};

    private EventHandler<K, T> next;

    /**
     * In case the bridge has no next bridge, this fallback will be called
     */
    private EventHandler<K, T> fallback = new EventHandler<K, T>() {
        @Override
        public void onShown(JSONObject config, K adInfo, T adType) {
            Logger.verbose("No Bridge", "This bridge has no next handler. onShown will not be delegated.");
        }

        @Override
        public void onClicked(JSONObject config, K adInfo, T adType) {
            Logger.verbose("No Bridge", "This bridge has no next handler. onClicked will not be delegated.");
        }

        @Override
        public void onClicked(JSONObject config, K adInfo, Object sdkErrorInfo, T adType) {
            Logger.verbose("No Bridge", "This bridge has no next handler. onClicked will not be delegated.");
        }

        @Override
        public void onLoaded(JSONObject config, K adInfo, T adType) {
            Logger.verbose("No Bridge", "This bridge has no next handler. onLoaded will not be delegated.");
        }

        @Override
        public void onFailed(JSONObject config, K adInfo, T adType) {
            Logger.verbose("No Bridge", "This bridge has no next handler. onFailed will not be delegated.");
        }

        @Override
        public void onFailed(JSONObject config, K adInfo, Object sdkErrorInfo, T adType) {
            Logger.verbose("No Bridge", "This bridge has no next handler. onFailed will not be delegated.");
        }

        @Override
        public void onCompleted(JSONObject config, K adInfo, T adType) {
            Logger.verbose("No Bridge", "This bridge has no next handler. onCompleted will not be delegated.");
        }

        @Override
        public void onCompleted(JSONObject config, K adInfo, Object sdkErrorInfo, T adType) {
            Logger.verbose("No Bridge", "This bridge has no next handler. onCompleted will not be delegated.");
        }
    };

    @Override
    public final void onShown(JSONObject config, K adInfo, T adType) {
        int counter = controlState + 93;
        controlCounter = counter % 128;
        int parity = counter % 2;
        config = buildPayload(config, adType);
        report(decode(new int[]{}, null, true).intern(), config);

        resolveNext().onShown(config, adInfo, adType);
        int nextCounter = controlState + 39;
        controlCounter = nextCounter % 128;
        if ((nextCounter % 2 != 0 ? 0 : 1) == 0) {
            return;
        }
        throw null;
    }

    @Override
    public final void onClicked(JSONObject config, K adInfo, T adType) {
        int counter = controlState + 111;
        controlCounter = counter % 128;
        int parity = counter % 2;
        config = buildPayload(config, adType);
        report(decodePairs(14 - View.MeasureSpec.makeMeasureSpec(0, 0),
                "",
                (byte) (TextUtils.lastIndexOf("", '0', 0, 0) + 50)).intern(), config);

        resolveNext().onClicked(config, adInfo, adType);
        int nextCounter = controlState + 27;
        controlCounter = nextCounter % 128;
        int nextParity = nextCounter % 2;
    }

    @Override
    public final void onClicked(JSONObject config, K adInfo, Object sdkErrorInfo, T adType) {
        int counter = controlState + 111;
        controlCounter = counter % 128;
        int parity = counter % 2;
        config = buildPayload(config, adType);
        report(decode(new int[]{}, "", true).intern(), config);

        resolveNext().onClicked(config, adInfo, sdkErrorInfo, adType);
        int nextCounter = controlCounter + 119;
        controlState = nextCounter % 128;
        int nextParity = nextCounter % 2;
    }

    @Override
    public final void onLoaded(JSONObject config, K adInfo, T adType) {
        int counter = controlState + 77;
        controlCounter = counter % 128;
        int parity = counter % 2;
        config = buildPayload(config, adType);
        report(decodePairs(Gravity.getAbsoluteGravity(0, 0) + 9, "",
                (byte) (KeyEvent.keyCodeFromString("") + 64)).intern(), config);

        resolveNext().onLoaded(config, adInfo, adType);
        int nextCounter = controlCounter + 49;
        controlState = nextCounter % 128;
        if ((nextCounter % 2 != 0 ? 20 : 34) != 34) {
            int failure = 67 / 0;
            return;
        }
    }

    @Override
    public void onFailed(JSONObject config, K adInfo, T adType) {
        int counter = controlCounter + 77;
        controlState = counter % 128;
        int branch = counter % 2 != 0 ? 81 : 62;
        config = buildPayload(config, adType);
        report((branch != 62 ? decode(new int[]{}, "", false)
                : decode(new int[]{}, "", false)).intern(), config);
        resolveNext().onFailed(config, adInfo, adType);
        int nextCounter = controlState + 113;
        controlCounter = nextCounter % 128;
        if ((nextCounter % 2 == 0 ? 55 : 52) != 55) {
            return;
        }
        throw null;
    }

    @Override
    public final void onFailed(JSONObject config, K adInfo, Object sdkErrorInfo, T adType) {
        int counter = controlCounter + 119;
        controlState = counter % 128;
        int branch = counter % 2 != 0 ? 6 : 4;
        config = buildPayload(config, adType);
        report((branch != 6 ? decode(new int[]{}, null, true)
                : decode(new int[]{}, null, true)).intern(), config);

        resolveNext().onFailed(config, adInfo, sdkErrorInfo, adType);
    }

    @Override
    public void onCompleted(JSONObject config, K adInfo, T adType) {
        int counter = controlCounter + 23;
        controlState = counter % 128;
        int parity = counter % 2;
        config = buildPayload(config, adType);
        report(decodePairs(18 - ExpandableListView.getPackedPositionChild(0L),
                "",
                (byte) (TextUtils.lastIndexOf("", '0', 0) + 79)).intern(), config);

        resolveNext().onCompleted(config, adInfo, adType);
        int nextCounter = controlState + 79;
        controlCounter = nextCounter % 128;
        if ((nextCounter % 2 == 0 ? 39 : 36) == 36) {
            return;
        }
        throw null;
    }

    @Override
    public final void onCompleted(JSONObject config, K adInfo, Object sdkErrorInfo, T adType) {
        int counter = controlCounter + 105;
        controlState = counter % 128;
        int parity = counter % 2;
        config = buildPayload(config, adType);
        report(decodePairs((ViewConfiguration.getEdgeSlop() >> 16) + 11, "",
                (byte) ((ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 101)).intern(), config);

        resolveNext().onCompleted(config, adInfo, sdkErrorInfo, adType);
        int nextCounter = controlCounter + 101;
        controlState = nextCounter % 128;
        if ((nextCounter % 2 != 0 ? 0 : 1) == 1) {
            return;
        }
        throw null;
    }

    private JSONObject buildPayload(JSONObject config, T adType) {
        try {
            if (!config.has(EventKeys.key)) {
                int keyCounter = controlState + 39;
                controlCounter = keyCounter % 128;
                int keyParity = keyCounter % 2;
                config.put(EventKeys.key, createKey(adType));
            }
            if (!config.has(EventKeys.deviceInfo)) {
                config.put(EventKeys.deviceInfo, DeviceInfo.collect());
            }
        } catch (JSONException e) {
            Logger.log(decodePairs(TextUtils.indexOf("", "", 0) + 14,
                    "",
                    (byte) (77 - TextUtils.indexOf("", "", 0))).intern(),
                    decode(new int[]{},
                    "",
                    false).intern(), e);
        }

        int counter = controlCounter + 43;
        controlState = counter % 128;
        if ((counter % 2 != 0 ? 19 : 41) == 41) {
            return config;
        }
        throw null;
    }

    private void report(String type, JSONObject payload) {
        Logger.log(decodePairs(14 - View.resolveSizeAndState(0, 0, 0),
                "",
                (byte) ((KeyEvent.getMaxKeyCode() >> 16) + 77)).intern(),
                getClass().getName()
                + decodePairs(TextUtils.getCapsMode("", 0, 0) + 3, "",
                (byte) ((android.os.Process.myPid() >> 22) + 122)).intern() + type, payload);
        int counter = controlCounter + 103;
        controlState = counter % 128;
        if ((counter % 2 != 0 ? 68 : 19) != 68) {
            return;
        }
        throw null;
    }

    protected abstract String createKey(T adType);

    public final void setNext(EventHandler<K, T> next) {
        int counter = controlState + 73;
        int state = controlCounter = counter % 128;
        int parity = counter % 2;
        this.next = next;
        int nextCounter = state + 121;
        controlState = nextCounter % 128;
        if ((nextCounter % 2 != 0 ? 37 : 41) != 41) {
            int failure = 95 / 0;
            return;
        }
    }

    public abstract String getName(Object object);

    /**
     * Hands the event to the next handler, or to the fallback where there is none.
     */
    public void dispatch(JSONObject event, K adInfo, T adType) {
        resolveNext().onShown(event, adInfo, adType);
    }

    /**
     * Hands the event on to every handler after this one: each bridge down the chain takes it in its
     * own dispatchAll, and the handler at the end through onShown.
     */
    public void dispatchAll(JSONObject event, K adInfo, T adType) {
        EventHandler<K, T> handler = resolveNext();
        if (handler instanceof BaseBridge) {
            ((BaseBridge<K, T>) handler).dispatchAll(event, adInfo, adType);
        } else {
            handler.onShown(event, adInfo, adType);
        }
    }

    private EventHandler<K, T> resolveNext() {
        int counter = controlState + 33;
        int state = counter % 128;
        controlCounter = state;
        if ((counter % 2 == 0 ? 58 : 41) != 58) {
            EventHandler<K, T> current = next;
            if ((current != null ? 0 : 1) != 0) {
                return fallback;
            }
            state += 113;
            controlState = state % 128;
            int parity = state % 2;
            return current;
        }
        throw null;
    }

    /**
     * Decodes a string by substituting character pairs through the pair table.
     */
    private static final String decodePairs(int switchStrength, String additionalOperation, byte reverse) {
        char[] src = (char[]) (additionalOperation != null ?
                additionalOperation.toCharArray() : additionalOperation);
        String result;
        synchronized (PairState.lock) {
            char[] table = pairTable;
            char divisor = pairDivisor;
            char[] dst = new char[switchStrength];

            if (switchStrength % 2 != 0) {
                switchStrength--;
                dst[switchStrength] = (char) (src[switchStrength] - reverse);
            }
            if (switchStrength > 1) {
                PairState.index = 0;
                while (true) {
                    int position = PairState.index;
                    if (position >= switchStrength) {
                        break;
                    }
                    PairState.first = src[position];
                    PairState.second = src[PairState.index + 1];
                    if (PairState.first == PairState.second) {
                        dst[PairState.index] = (char) (PairState.first - reverse);
                        dst[PairState.index + 1] = (char) (PairState.second - reverse);
                    } else {
                        PairState.firstRow = PairState.first / divisor;
                        PairState.firstColumn = PairState.first % divisor;
                        PairState.secondRow = PairState.second / divisor;
                        PairState.secondColumn = PairState.second % divisor;
                        if (PairState.firstColumn == PairState.secondColumn) {
                            PairState.firstRow = (PairState.firstRow + divisor - 1) % divisor;
                            PairState.secondRow = (PairState.secondRow + divisor - 1) % divisor;
                            int firstIndex = PairState.firstRow * divisor + PairState.firstColumn;
                            int secondIndex = PairState.secondRow * divisor + PairState.secondColumn;
                            int target = PairState.index;
                            dst[target] = table[firstIndex];
                            dst[target + 1] = table[secondIndex];
                        } else if (PairState.firstRow == PairState.secondRow) {
                            PairState.firstColumn = (PairState.firstColumn + divisor - 1) % divisor;
                            PairState.secondColumn = (PairState.secondColumn + divisor - 1) % divisor;
                            int firstIndex = PairState.firstRow * divisor + PairState.firstColumn;
                            int secondIndex = PairState.secondRow * divisor + PairState.secondColumn;
                            int target = PairState.index;
                            dst[target] = table[firstIndex];
                            dst[target + 1] = table[secondIndex];
                        } else {
                            int firstIndex = PairState.firstRow * divisor + PairState.secondColumn;
                            int secondIndex = PairState.secondRow * divisor + PairState.firstColumn;
                            int target = PairState.index;
                            dst[target] = table[firstIndex];
                            dst[target + 1] = table[secondIndex];
                        }
                    }
                    PairState.index += 2;
                }
            }
            result = new String(dst);
        }
        return result;
    }

    /**
     * Decodes a string from a slice of the character table, optionally mixing,
     * rotating, reversing and shifting the characters.
     */
    private static String decode(int[] additionalOperation, String loopCount, boolean switchStrength) {
        try {
            byte[] reverse = (byte[]) ((loopCount != null) ?
                    loopCount.getBytes("") :
                    loopCount);
            String result;
            synchronized (DecodeState.separator) {
                int offset = additionalOperation[0];
                int length = additionalOperation[1];
                int shift = additionalOperation[2];
                int rotation = additionalOperation[3];
                char[] src = charTable;
                char[] chars = new char[length];
                System.arraycopy(src, offset, chars, 0, length);

                if (reverse != null) {
                    char[] mixed = new char[length];
                    DecodeState.index = 0;
                    char previous = '\0';
                    while (true) {
                        int position = DecodeState.index;
                        if (position >= length) {
                            break;
                        }
                        if (reverse[position] == 1) {
                            mixed[position] = (char) ((chars[position] << 1) + 1 - previous);
                        } else {
                            mixed[position] = (char) ((chars[position] << 1) - previous);
                        }
                        previous = mixed[position];
                        position++;
                        DecodeState.index = position;
                    }
                    chars = mixed;
                }

                if (rotation > 0) {
                    char[] copy = new char[length];
                    System.arraycopy(chars, 0, copy, 0, length);
                    int split = length - rotation;
                    System.arraycopy(copy, 0, chars, split, rotation);
                    System.arraycopy(copy, rotation, chars, 0, split);
                }

                if (switchStrength) {
                    char[] reversed = new char[length];
                    DecodeState.index = 0;
                    while (true) {
                        int position = DecodeState.index;
                        if (position >= length) {
                            break;
                        }
                        reversed[position] = chars[length - position - 1];
                        position++;
                        DecodeState.index = position;
                    }
                    chars = reversed;
                }

                if (shift > 0) {
                    DecodeState.index = 0;
                    while (true) {
                        int position = DecodeState.index;
                        if (position >= length) {
                            break;
                        }
                        chars[position] -= additionalOperation[2];
                        position++;
                        DecodeState.index = position;
                    }
                }

                result = new String(chars);
            }
            return result;
        } catch (Throwable undeclared) {
            throw rethrowUnchecked(undeclared);
        }
    }

    private static <E extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws E {
        throw (E) thrown;
    }
}

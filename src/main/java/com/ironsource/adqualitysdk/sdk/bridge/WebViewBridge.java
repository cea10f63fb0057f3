/*
 * Connects WebViews to the bridge's event pipeline. addWebView gives each view a WebViewState and
 * a page listener, and watches the view's layout. Page starts, page finishes, layout changes and
 * commands sent from page content go through maybeUpdate for session tracking, or become JSON
 * events passed to the BaseBridge dispatch methods with data from the subclass's buildData. The
 * states map and the first view's state are shared by all listeners. init must run before any view
 * is added, and releaseAll undoes every registration.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.media.AudioTrack;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * T is the per-view data that buildData creates and that travels with every event this bridge
 * sends.
 */
public abstract class WebViewBridge<T> extends BaseBridge implements View.OnLayoutChangeListener {
    private String name;
    private boolean enabled;
    private boolean sendOnLoad;
    private SessionTracker tracker;
    /**
     * Only the first added view's state is kept here, so getSession and getWebView report on that
     * view whatever view an event came from.
     */
    private WebViewState webViewState;
    private List<String> urlPrefixes;
    /**
     * There is one listener per added view; they are kept so releaseAll can detach them from the
     * states.
     */
    private List<PageListener> listeners = new ArrayList<>();
    /**
     * Weak keys let a view that is otherwise unreachable be collected, and containsKey stops a
     * view from being registered twice.
     */
    private Map<WebView, WebViewState> states = new WeakHashMap<>();

    /**
     * Mixed with a position counter into every character that decryptString produces.
     */
    private static long seedValue = -2332412796047711140L;


    /**
     * Creates a bridge for WebViews under the given name. Where sendOnLoad is set, it reports the
     * start of each page whose URL begins with one of the prefixes (of every page where there are
     * none); where track is set, it tracks the sessions of its views.
     */
    public static WebViewBridge<Object> create(String pName, List<String> pUrls, boolean pEnabled,
                                               boolean pSendOnLoad, boolean pTrack) {
        // init runs before setName, so the tracker and flags exist before the caller gets the
        // bridge.
        WebViewProvider vBridge = new WebViewProvider();
        vBridge.init(pName, pUrls, pEnabled, pSendOnLoad, pTrack);
        vBridge.setName(pName);
        return vBridge;
    }

    /*
       package
     */ final void init(final String pName, final List<String> pUrls,
                         final boolean pEnabled, final boolean pSendOnLoad,
                         final boolean pTrack) {
        this.enabled = pEnabled;
        // maybeUpdate reaches this tracker through attachToView, so init has to run before
        // addWebView.
        this.tracker = new SessionTracker(pName, pTrack);
        this.sendOnLoad = pSendOnLoad;
        this.urlPrefixes = pUrls;
    }

    /**
     * Adds each of the given WebViews; a null list is ignored.
     */
    public final void addWebViews(List<WebView> pViews) {
        // Null entries inside the list are dropped by addWebView itself.
        if (null != pViews) {
            for (WebView view : pViews) {
                addWebView(view);
            }
        }
    }

    /**
     * Adds a view listener and tracks a view for sessions
     */
    public final void addWebView(WebView pView) {
        // Null or already-known views are ignored, so a view never gets a second state, listener
        // or layout callback.
        if (null != pView && !states.containsKey(pView)) {
            final String vSession = decryptString("", -1 - TextUtils.indexOf("", '0', 0)).intern();
            WebViewState vState = WebViewState.create(pView, vSession);
            webViewState = null == webViewState ? vState : webViewState;
            // The state goes into the map before maybeUpdate runs, because maybeUpdate reads it
            // back with states.get and calls isActive on the result.
            states.put(pView, vState);
            final PageListener vListener = createListener();
            listeners.add(vListener);
            vState.addListener(vListener);
            maybeUpdate(pView);
            // After this, layout passes of the view come back through onLayoutChange.
            pView.addOnLayoutChangeListener(this);
        }
    }

    // Decodes an obfuscated string literal.
    private static String decryptString(String str, int count) {
        // Holds the lock because index and key are static fields of XorKeyHolder that every call
        // shares. The first four chars of the expanded buffer are a key. Each later char is XORed
        // with key[index % 4] and with (index - 4) times seedValue, and the key chars are dropped
        // from the result.
        synchronized (XorKeyHolder.lock) {
            char[] chars = str != null ? str.toCharArray() : null;
            char[] buffer = XorKeyHolder.expand(seedValue, chars, count);
            XorKeyHolder.index = 4;
            while (XorKeyHolder.index < buffer.length) {
                XorKeyHolder.key = XorKeyHolder.index - 4;
                int i = XorKeyHolder.index;
                buffer[i] = (char) (buffer[i] ^ (buffer[XorKeyHolder.index % 4] ^ XorKeyHolder.key * seedValue));
                XorKeyHolder.index++;
            }
            return new String(buffer, 4, buffer.length - 4);
        }
    }
    /**
     * A null view leaves the data unchanged. A JSONException is swallowed, so the event still goes
     * out, only without the flag.
     */
    private static void putWindowAttached(JSONObject pData, WebView pWebView) {
        if (pWebView != null) {
            try {
                pData.put(EventKeys.KEY_WINDOW_ATTACHED,
                        pWebView.getWindowToken() != null);
            } catch (JSONException e) {
                // ignored
            }
        }
    }

    /**
     * This is null before any view is added and again after releaseAll.
     */
    private Sessions.Session getSession() {
        return null == webViewState
                ? null : webViewState.getSession();
    }

    /**
     * pView must already be in states, or vState is null. onLayoutChange checks this before
     * calling.
     */
    private void maybeUpdate(WebView pView) {
        final WebViewState vState = states.get(pView);
        if (!enabled || !vState.isActive()) {
            return;
        }
        // A detached view has its state released but is still handed to the tracker on the next
        // line.
        if (!WebViewUtils.isAttached(pView)) {
            //but not attached
            vState.release();
        }
        attachToView(pView);
    }

    /**
     * The input is URL-decoded and then parsed, so "%7B%7D" becomes "{}" and then an empty object.
     * An empty decoded string, bad encoding or malformed JSON all yield an empty JSONObject, so
     * callers never get null.
     */
    private static JSONObject parseJson(String pString) {
        try {
            String vDecoded = URLDecoder.decode(pString, decryptString("", ViewConfiguration.getPressedStateDuration() >> 16).intern());
            if (!TextUtils.isEmpty(vDecoded)) {
                return new JSONObject(vDecoded);
            }
        } catch (Exception e) {
            Logger.error(decryptString("", TextUtils.indexOf("", "", 0, 0)).intern(), decryptString("", -1 - TextUtils.indexOf("", '0', 0, 0)).intern(), e);
        }
        return new JSONObject();
    }

    /**
     * The listener reads sendOnLoad and urlPrefixes when a page event arrives, not when the
     * listener is built.
     */
    private PageListener createListener() {
        return new PageListener() {

            @Override
            public final void onPageStarted(WebView pView, String pUrl, boolean pIsReferrer) {
                if (sendOnLoad) {
                    boolean vStart = false;
                    if (urlPrefixes == null || urlPrefixes.isEmpty()) {
                        vStart = true;
                    } else {
                        for (String prefix : urlPrefixes) {
                            if (pUrl.startsWith(prefix)) {
                                vStart = true;
                                break;
                            }
                        }
                    }
                    if (vStart) {
                        JSONObject vEvent = new JSONObject();
                        try {
                            vEvent.put(EventKeys.KEY_EVENT, pUrl);
                            vEvent.put(EventKeys.KEY_ID, decryptChunks("", 3 - View.resolveSizeAndState(0, 0, 0)).intern());
                            vEvent.put(EventKeys.KEY_URL, pView.getOriginalUrl());
                            if (pIsReferrer) {
                                vEvent.put(EventKeys.KEY_REFERRER, true);
                            }
                        } catch (JSONException e) {
                            // The warning is logged, but the event is still passed on with
                            // whatever fields were put before the failure.
                            Logger.warn(decryptWithTable(126 - android.os.Process.getGidForName(""), null, null, "").intern(), decryptChunks("", 27 + (ViewConfiguration.getMinimumFlingVelocity() >> 16)).intern() + e.getLocalizedMessage());
                        }
                        // The session comes from the first registered view, which may not be
                        // pView.
                        onClicked(vEvent, pView, getSession(), buildData(pView));
                    }
                }
            }

            @Override
            public final void onPageFinished(WebView pView) {
                maybeUpdate(pView);

            }

            @Override
            public final void onUrlCommand(WebView pView, String pUrl, String pName) {
                // The command is split at its first '?'. "cmd?x%3D1" gives data "cmd" and params
                // "x%3D1". Without a '?', params is "", which parseJson turns into an empty
                // object.
                int vQuery = pName.indexOf('?');
                String data = vQuery < 0 ? pName : pName.substring(0, vQuery);
                String params = vQuery < 0 ? "" : pName.substring(vQuery + 1);
                // Only the first branch that matches runs. This one only refreshes tracking and
                // ignores params.
                if (data.equals(decryptWithTable(127 - TextUtils.getOffsetAfter("", 0), null, null, "").intern())) {
                    maybeUpdate(pView);
                } else if (data.equals(decryptChunks("", 6 + KeyEvent.keyCodeFromString("")).intern()) ) {
                    JSONObject vEvent = parseJson(params);
                    // send adds the window-attached flag before dispatching.
                    send(vEvent, pView, buildData(pView));
                } else if (data.equals(decryptWithTable(127 - TextUtils.getTrimmedLength(""), null, null, "").intern())) {
                    JSONObject vEvent = parseJson(params);
                    // The session passed here is also the first view's.
                    onCompleted(vEvent, pView, getSession(), buildData(pView));

                } else if (data.equals(decryptChunks("", 7 + TextUtils.lastIndexOf("", '0', 0)).intern()) ) {
                    JSONObject vEvent = parseJson(params);
                    vEvent.remove(EventKeys.KEY_CALLBACK);
                    sendWithoutFlag(vEvent, pView, buildData(pView));
                } else {
                    // This branch runs only after every earlier comparison has failed. optString
                    // returns "" for missing keys, so absent fields reach Reporter.reportEvent as
                    // empty strings.
                    float minVolume = AudioTrack.getMinVolume();
                    if (data.equals(decryptChunks("", 6 + (minVolume > 0 ? 1 : (minVolume == 0 ? 0 : -1))).intern()) ) {
                        JSONObject vCustom = parseJson(params);
                        String vSens = vCustom.optString(decryptChunks("", 3 + (ViewConfiguration.getScrollBarSize() >> 8)).intern());
                        long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                        Reporter.reportEvent(vSens, vCustom.optString(decryptWithTable(128 - (elapsedCpuTime < 0 ? -1 : (elapsedCpuTime == 0 ? 0 : 1)), null, null, "").intern()), vCustom.optString(decryptChunks("", 5 - TextUtils.indexOf("", '0', 0, 0)).intern()), vCustom.optString(decryptChunks("", 6 + MotionEvent.axisFromString("")).intern()));
                    }
                }
            }

            @Override
            public final void onEventSent(WebView pView, String pEvent) {
                // The raw event string is wrapped as payload {data, kind}, and this listener is
                // passed as the third argument. Any exception goes to Reporter.reportError and is
                // not rethrown.
                try {
                    JSONObject vData = new JSONObject();
                    vData.put(EventKeys.KEY_DATA, pEvent);
                    vData.put(EventKeys.KEY_KIND, EventKeys.KIND_EVENT);
                    JSONObject vEvent = new JSONObject();
                    vEvent.put(EventKeys.KEY_PAYLOAD, vData);
                    onFailed(vEvent, pView, this, buildData(pView));
                } catch (Exception pE) {
                    String vTag = decryptWithTable(127 - TextUtils.indexOf("", "", 0), null, null, "").intern();
                    float complexToFloat = TypedValue.complexToFloat(0);
                    Reporter.reportError(vTag, decryptWithTable(127 - (complexToFloat > 0 ? 1 : (complexToFloat == 0 ? 0 : -1)), null, null, "").intern(), pE, false);
                }
            }
        };
    }

    /* view listener */

    @Override
    public void onLayoutChange(View pView, int pLeft, int pTop, int pRight, int pBottom, int pOldLeft,
                               int pOldTop, int pOldRight, int pOldBottom) {
        // Throwable is caught so that a failure here is reported and does not escape into the
        // view's layout pass.
        try {
            if (pView instanceof WebView) {
                WebView vView = (WebView) pView;
                // Views not registered here, or already released, are skipped. This also keeps
                // maybeUpdate away from a missing state.
                if (!states.containsKey(vView)) {
                    return;
                }
                maybeUpdate(vView);
            }
        } catch (Throwable pE) {
            String vTag = decryptString("", View.getDefaultSize(0, 0)).intern();
            float maxVolume = AudioTrack.getMaxVolume();
            Reporter.reportError(vTag, decryptString("", (maxVolume > 0 ? 1 : (maxVolume == 0 ? 0 : -1)) - 1).intern(), pE, false);
        }
    }

    /**
     * Returns the first added view, or null when there is none.
     */
    public final WebView getWebView() {
        return webViewState == null ? null : webViewState.getWebView();
    }

    private void attachToView(WebView pView) {
        tracker.track(pView);
    }

    /**
     * Each view loses its layout callback and every stored listener, then all bookkeeping is
     * cleared. The next view added becomes the new webViewState.
     */
    public final void releaseAll() {
        Iterator<WebView> it = states.keySet().iterator();
        while (it.hasNext()) {
            WebView view = it.next();
            view.removeOnLayoutChangeListener(this);
            WebViewState state = states.get(view);
            for (PageListener l : listeners) {
                state.removeListener(l);
            }
        }
        listeners.clear();
        webViewState = null;
        states.clear();
    }


    @Override
    public final String getName(Object object) {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    /**
     * Adds the window-attached flag, then hands the event to BaseBridge.dispatch.
     */
    public final void send(JSONObject data, WebView pView, T type) {
        putWindowAttached(data, pView);
        super.dispatch(data, pView, type);
    }

    /**
     * Adds no window flag and removes the callback key before BaseBridge.dispatchAll.
     */
    private void sendWithoutFlag(JSONObject event, WebView pView, T data) {
        event.remove(EventKeys.KEY_CALLBACK);
        super.dispatchAll(event, pView, data);

    }

    /**
     * Calls to dispatch are sent through send, so they also get the window flag. pView must be a
     * WebView or the cast throws ClassCastException. The cast to T is unchecked.
     */
    @Override
    public final void dispatch(JSONObject event, Object pView, Object data) {
        send(event, (WebView) pView, (T) data);

    }

    /**
     * Calls to dispatchAll go through sendWithoutFlag, so they also lose the callback key.
     */
    @Override
    public final void dispatchAll(JSONObject event, Object pView, Object data) {
        sendWithoutFlag(event, (WebView) pView, (T) data);

    }

    /**
     * Called once per outgoing event, on the view the event concerns.
     */
    abstract T buildData(WebView pView);

    /**
     * decryptWithTable reads its output characters from this table, minus cipherOffset.
     */
    private static char[] cipherChars = {};
    private static int cipherOffset = 273;
    /**
     * These four values are mixed into every round of decryptChunks.
     */
    private static char keyA = '\uf3cc';
    private static char keyB = '\uca02';
    private static char keyC = '\u95fa';
    private static char keyD = '\u799a';
    /**
     * flagB and flagA decide which input decryptWithTable reads.
     */
    private static boolean flagA = true;
    private static boolean flagB = true;

    // Decodes an obfuscated string literal, two chars per round.
    private static String decryptChunks(String str, int len) {
        // Holds the lock because CipherState.index is a static field that every call shares. Each
        // pair of input chars goes through 16 rounds that subtract mixes of the other char,
        // shifted and combined with keyA–keyD and a delta that falls by 40503 per round. The
        // result is cut to its first len chars, so len must not exceed the input length.
        synchronized (CipherState.lock) {
            char[] chunk = (char[]) (str != null ? str.toCharArray() : null);
            char[] buffer = new char[chunk.length];
            char[] pair = new char[2];
            int start = 0;
            CipherState.index = start;

            while (CipherState.index < chunk.length) {
                int i0 = CipherState.index;
                pair[0] = chunk[i0++];
                pair[1] = chunk[i0];
                int delta = 58224;
                int rounds = 16;
                for (int ii1 = 0; ii1 < rounds; ii1++) {
                    pair[1] = (char) (pair[1] - ((pair[0] + delta) ^ ((pair[0] << 4) + keyA) ^ ((pair[0] >>> 5) + keyC)));
                    pair[0] = (char) (pair[0] - (((pair[1] + delta) ^ ((pair[1] << 4) + keyD)) ^ ((pair[1] >>> 5) + keyB)));
                    delta -= 40503;
                }
                int idx = CipherState.index;
                buffer[idx++] = pair[0];
                buffer[idx] = pair[1];
                CipherState.index = idx + 1;
            }
            return new String(buffer, start, len);
        }
    }

    // Decodes an obfuscated string literal through a lookup table.
    private static String decryptWithTable(int pos, String cipherText, int[] asciiCodes, String reference) {
        byte[] b;
        try {
            b = reference != null ? reference.getBytes("") : null;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        char[] c = cipherText != null ? cipherText.toCharArray() : null;


        synchronized (CipherTableHolder.lock) {
            char[] t = cipherChars;
            int d = cipherOffset;
            char[] r;

            // With flagB set, the bytes of reference are read from last to first. Each byte plus
            // pos indexes cipherChars, and cipherOffset is subtracted from the char found there.
            if (flagB) {
                CipherTableHolder.length = b.length;
                r = new char[CipherTableHolder.length];
                CipherTableHolder.index = 0;
                while (CipherTableHolder.index < CipherTableHolder.length) {
                    r[CipherTableHolder.index] = (char) (t[b[CipherTableHolder.length - 1 - CipherTableHolder.index] + pos] - d);
                    CipherTableHolder.index++;
                }
                return new String(r);
            } else if (flagA) {
                CipherTableHolder.length = c.length;
                r = new char[CipherTableHolder.length];
                CipherTableHolder.index = 0;
                while (CipherTableHolder.index < CipherTableHolder.length) {
                    r[CipherTableHolder.index] = (char) (t[c[CipherTableHolder.length - 1 - CipherTableHolder.index] - pos] - d);
                    CipherTableHolder.index++;
                }
                return new String(r);
            } else {
                // If neither flag is set, asciiCodes is used in reverse, again subtracting pos.
                CipherTableHolder.length = asciiCodes.length;
                r = new char[CipherTableHolder.length];
                CipherTableHolder.index = 0;
                while (CipherTableHolder.index < CipherTableHolder.length) {
                    r[CipherTableHolder.index] = (char) (t[asciiCodes[CipherTableHolder.length - 1 - CipherTableHolder.index] - pos] - d);
                    CipherTableHolder.index++;
                }
                return new String(r);
            }
        }
    }
}

/*
 * create() gives the view a session, plus a WebViewClient and a JavaScript object that the state
 * owns. The client and the object pass each page start, page finish, command URL and sent event to
 * the listeners added through addListener. lastUrl, set on every page start, decides whether the
 * next start counts as referred. release() marks the state inactive and, if the view still exists,
 * gives it back a plain WebViewClient with no bridge interface.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Bitmap;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hooks a WebView for the bridges: its page starts and finishes, the command URLs that it asks for
 * (bridge://command?params) and the events that its page sends through the "bridge" JavaScript
 * interface (bridge.send(event)) reach every listener, until the state is released.
 */
final class WebViewState {
    static final String COMMAND_SCHEME = "bridge://";
    static final String JAVASCRIPT_INTERFACE = "bridge";

    /**
     * The view is held weakly so the state does not keep it in memory; getWebView and the
     * JavaScript interface can therefore see null.
     */
    private final WeakReference<WebView> webView;
    private final Sessions.Session session;
    /**
     * The list is copy-on-write so listeners can be added or removed while a callback loops over
     * it, without a ConcurrentModificationException.
     */
    private final List<PageListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean active = true;
    private String lastUrl;

    private final WebViewClient client = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The first page start sees no earlier URL, so only later starts are reported as
            // referred. For example, loading a and then b gives false, then true.
            boolean isReferrer = lastUrl != null;
            lastUrl = url;
            for (PageListener listener : listeners) {
                listener.onPageStarted(view, url, isReferrer);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            for (PageListener listener : listeners) {
                listener.onPageFinished(view);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            // Any other URL returns false, so the WebView loads it itself; a command URL is
            // consumed by returning true.
            if (!url.startsWith(COMMAND_SCHEME)) {
                return false;
            }
            for (PageListener listener : listeners) {
                listener.onUrlCommand(view, url, url.substring(COMMAND_SCHEME.length()));
            }
            return true;
        }
    };

    private final Object pageInterface = new Object() {
        @JavascriptInterface
        public void send(String event) {
            for (PageListener listener : listeners) {
                // JavascriptInterface methods run on a WebView background thread, not the main
                // thread, and webView.get() is null once the view has been collected.
                listener.onEventSent(webView.get(), event);
            }
        }
    };

    private WebViewState(WebView view, Sessions.Session session) {
        this.webView = new WeakReference<>(view);
        this.session = session;
    }

    static WebViewState create(WebView view, String sessionName) {
        WebViewState state = new WebViewState(view, new Sessions.Session(sessionName));
        view.setWebViewClient(state.client);
        view.addJavascriptInterface(state.pageInterface, JAVASCRIPT_INTERFACE);
        return state;
    }

    void addListener(PageListener listener) {
        listeners.add(listener);
    }

    void removeListener(PageListener listener) {
        listeners.remove(listener);
    }

    boolean isActive() {
        return active;
    }

    /**
     * Unhooks the WebView; the state stays inactive from then on.
     */
    void release() {
        active = false;
        WebView view = webView.get();
        if (view != null) {
            view.setWebViewClient(new WebViewClient());
            view.removeJavascriptInterface(JAVASCRIPT_INTERFACE);
        }
    }

    Sessions.Session getSession() {
        return session;
    }

    WebView getWebView() {
        return webView.get();
    }
}

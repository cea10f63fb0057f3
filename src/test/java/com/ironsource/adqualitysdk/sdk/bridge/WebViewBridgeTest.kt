/*
 * Tests the web-view bridge: how it tracks and hooks a WebView, unhooks it on detach or release,
 * and passes events down a chain of handlers. It also tests where its callbacks and page-client
 * hooks stop, plus WebViewProvider's view data and AppInfoUtils' permission and version queries.
 * Each test gets a fresh started activity whose content is a FrameLayout holding one WebView,
 * along with a handler that records only onShown calls. bridge() builds a bridge tagged "ads" with
 * the given URL list and sendOnLoad flag, chained to that handler.
 */
package com.ironsource.adqualitysdk.sdk.bridge

import android.Manifest
import android.app.Activity
import android.app.Application
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.UnsupportedEncodingException

@RunWith(RobolectricTestRunner::class)
class WebViewBridgeTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val layout = FrameLayout(activity).also { activity.setContentView(it) }
    private val webView = WebView(activity).also { layout.addView(it) }
    /**
     * Each onShown call, as its config paired with the adInfo argument; the bridge passes the
     * WebView there.
     */
    private val received = mutableListOf<Pair<JSONObject, Any?>>()
    private val handler = object : EventHandler<Any?, Any?> {
        override fun onShown(config: JSONObject, adInfo: Any?, adType: Any?) {
            received += config to adInfo
        }

        override fun onClicked(config: JSONObject, adInfo: Any?, adType: Any?) {}
        override fun onClicked(config: JSONObject, adInfo: Any?, sdkErrorInfo: Any?, adType: Any?) {}
        override fun onLoaded(config: JSONObject, adInfo: Any?, adType: Any?) {}
        override fun onFailed(config: JSONObject, adInfo: Any?, adType: Any?) {}
        override fun onFailed(config: JSONObject, adInfo: Any?, sdkErrorInfo: Any?, adType: Any?) {}
        override fun onCompleted(config: JSONObject, adInfo: Any?, adType: Any?) {}
        override fun onCompleted(config: JSONObject, adInfo: Any?, sdkErrorInfo: Any?, adType: Any?) {}
    }

    private fun bridge(urls: List<String> = emptyList(), sendOnLoad: Boolean = false) =
        WebViewBridge.create("ads", urls, true, sendOnLoad, true).also { it.setNext(handler) }

    /**
     * The WebViewClient installed on the view, read back through its shadow so that tests can fire
     * page events by hand.
     */
    private fun pageClient() = shadowOf(webView).webViewClient

    /**
     * A main-frame GET request where only the URL varies, for feeding shouldOverrideUrlLoading.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun addedWebViewIsTrackedAndHooked() {
        val bridge = bridge()
        // A null list adds nothing and leaves no tracked view.
        bridge.addWebViews(null)
        assertNull(bridge.webView)

        bridge.addWebViews(listOf(webView))

        // Tracking sets webView, installs the JavaScript interface under WebViewState's name and
        // logs a "Tracking" line under the bridge's tag.
        assertSame(webView, bridge.webView)
        assertNotNull(shadowOf(webView).getJavascriptInterface(WebViewState.JAVASCRIPT_INTERFACE))
        assertTrue(ShadowLog.getLogsForTag("ads").any { it.msg.startsWith("Tracking") })
    }

    @Test
    fun layoutChangeOfADetachedViewUnhooksIt() {
        val bridge = bridge()
        bridge.addWebView(webView)
        // Once removed from its parent the view is detached, so the layout change that follows
        // takes its JavaScript interface away.
        layout.removeView(webView)

        bridge.onLayoutChange(webView, 0, 0, 10, 10, 0, 0, 0, 0)

        assertNull(shadowOf(webView).getJavascriptInterface(WebViewState.JAVASCRIPT_INTERFACE))
    }

    @Test
    fun releaseAllLetsGoOfEveryView() {
        val bridge = bridge()
        bridge.addWebView(webView)
        layout.removeView(webView)

        // After releaseAll the bridge tracks nothing. The later layout change and page-finished
        // event leave the interface in place and raise no error.
        bridge.releaseAll()
        bridge.onLayoutChange(webView, 0, 0, 10, 10, 0, 0, 0, 0)
        pageClient().onPageFinished(webView, "https://ads.example/")

        assertNull(bridge.webView)
        assertNotNull(shadowOf(webView).getJavascriptInterface(WebViewState.JAVASCRIPT_INTERFACE))
    }

    @Test
    fun sendAndDispatchAllHandTheEventDownTheChain() {
        val bridge = bridge()
        // A second bridge, with its last flag false, will sit between the first bridge and the
        // recording handler.
        val last = WebViewBridge.create("last", emptyList(), true, false, false)
        last.setNext(handler)

        // Sent before the chain is extended, this event goes straight to the handler. Its config
        // carries KEY_WINDOW_ATTACHED as true, since the WebView is in the activity's layout.
        bridge.send(JSONObject(), webView, "data")
        bridge.setNext(last)
        // dispatchAll through both bridges reaches the handler once, with the callback key it was
        // given removed and the WebView as adInfo.
        bridge.dispatchAll(JSONObject().put(EventKeys.KEY_CALLBACK, "cb"), webView, "data")

        assertEquals(2, received.size)
        assertEquals(true, received[0].first.getBoolean(EventKeys.KEY_WINDOW_ATTACHED))
        assertFalse(received[1].first.has(EventKeys.KEY_CALLBACK))
        assertSame(webView, received[1].second)
    }

    @Test
    fun eventWithoutANextHandlerGoesToTheFallback() {
        // With no next handler set, the event is logged under the "No Bridge" tag instead.
        WebViewBridge.create("alone", emptyList(), true, false, false).send(JSONObject(), webView, null)

        assertTrue(ShadowLog.getLogsForTag("No Bridge").isNotEmpty())
    }

    // The callbacks' report and the page events stop at the hidden strings' decoders, which throw on
    // their emptied data; each path runs through the bridge up to that call.
    @Test
    fun callbacksBuildThePayloadUpToTheHiddenReport() {
        val config = JSONObject()

        // Before it throws, onShown has already written the bridge's tag and a device-info object
        // with "model" into the config it was given.
        assertThrows(ArrayIndexOutOfBoundsException::class.java) { bridge().onShown(config, webView, "data") }

        assertEquals("ads", config.getString(EventKeys.key))
        assertTrue(config.getJSONObject(EventKeys.deviceInfo).has("model"))
    }

    @Test
    fun pageEventsReachTheBridgeUpToTheHiddenStrings() {
        bridge(listOf("https://ads.example/"), sendOnLoad = true).addWebView(webView)

        pageClient().onPageStarted(webView, "https://other.example/", null)
        assertFalse(pageClient().shouldOverrideUrlLoading(webView, request("https://ads.example/page")))

        assertThrows(StringIndexOutOfBoundsException::class.java) {
            pageClient().onPageStarted(webView, "https://ads.example/page", null)
        }
        assertThrows(IllegalStateException::class.java) {
            pageClient().shouldOverrideUrlLoading(webView, request("bridge://update?a=1"))
        }
        assertThrows(IllegalStateException::class.java) {
            pageClient().shouldOverrideUrlLoading(webView, request("bridge://update"))
        }
    }

    @Test
    fun providerDataIsTheInspectedWebView() {
        webView.loadUrl("https://ads.example/page")

        // buildData reports the view's class name and its current URL, here the one just passed to
        // loadUrl.
        val data = WebViewProvider().buildData(webView) as JSONObject

        assertEquals(WebView::class.java.name, data.getString("class"))
        assertEquals("https://ads.example/page", data.getString("url"))
    }

    @Test
    fun appInfoAnswersPermissionsAndVersionUpToTheHiddenStrings() {
        val application: Application = RuntimeEnvironment.getApplication()
        // Only CAMERA is granted, and the package is given the version name that getVersionName
        // must return.
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(application.packageManager).getInternalMutablePackageInfo(application.packageName).versionName = "3.1.4"

        assertTrue(AppInfoUtils.checkPermission(application, Manifest.permission.CAMERA))
        assertFalse(AppInfoUtils.checkPermission(application, Manifest.permission.RECORD_AUDIO))
        assertEquals("3.1.4", AppInfoUtils.getVersionName(application))
        assertThrows(UnsupportedEncodingException::class.java) { AppInfoUtils.putPackageDetails(application, JSONObject()) }
        assertThrows(UnsupportedEncodingException::class.java) { AppInfoUtils.probeClassName() }
    }
}

/*
 * Exercises the SDK the way an app would, in one test. The device services and the server come up
 * first. An AirbridgeInstance is then initialised with the server's URL, its device info is read,
 * an alias is set, and the events the server received are printed before the SDK is disabled and
 * enabled again. The server is closed when its use block ends, so the rest runs without it: an
 * activity holding one WebView is searched for WebViews that go to a bridge, a small expression
 * tree is evaluated, and the app's version name is read back.
 */
package co.ab180.airbridge.example

import android.app.Activity
import android.app.Application
import android.webkit.WebView
import android.widget.FrameLayout
import co.ab180.airbridge.AirbridgeConfig
import co.ab180.airbridge.AirbridgeDeviceInfo
import co.ab180.airbridge.AirbridgeInstance
import co.ab180.airbridge.stubs.DeviceServicesProvider
import co.ab180.airbridge.stubs.StandInServer
import com.ironsource.adqualitysdk.sdk.bridge.AppInfoUtils
import com.ironsource.adqualitysdk.sdk.bridge.ChainExpression
import com.ironsource.adqualitysdk.sdk.bridge.ConditionalExpression
import com.ironsource.adqualitysdk.sdk.bridge.ConstantExpression
import com.ironsource.adqualitysdk.sdk.bridge.Environment
import com.ironsource.adqualitysdk.sdk.bridge.MethodContext
import com.ironsource.adqualitysdk.sdk.bridge.StringValue
import com.ironsource.adqualitysdk.sdk.bridge.ViewTraverser
import com.ironsource.adqualitysdk.sdk.bridge.WebViewBridge
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The library's example, run under Robolectric (Android's stand-in here) by
 * `mvn -q test -Dtest=Example`: it starts the stand-ins of stubs/, uses the SDK as an app would, and
 * prints what comes back.
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        val application: Application = RuntimeEnvironment.getApplication()
        // Started before init, so the SDK's device service queries find these two entries; no
        // Huawei, Galaxy Store or One Store entry is given.
        DeviceServicesProvider.start(mapOf(
            DeviceServicesProvider.GOOGLE_ADVERTISING_ID to DeviceServicesProvider.advertisingId("38400000-8cf0-11bd-b23e-10b96e40000d", false),
            DeviceServicesProvider.GOOGLE_INSTALL_REFERRER to DeviceServicesProvider.referrer("utm_source=example", 1_700_000_000, 1_700_000_100)
        ))
        // This token is the same one given to AirbridgeConfig below, which ServiceClient sends as
        // a Bearer header; use closes the server when the block ends, even if a step throws.
        StandInServer("example-token", mapOf("campaign" to "launch", "channel" to "newsletter")).use { server ->
            val airbridge = AirbridgeInstance()
            airbridge.init(application, AirbridgeConfig("example", "example-token", server.url))
            println("Tracking started: ${airbridge.isTrackingStarted}")

            val deviceInfo = airbridge.koin.get<AirbridgeDeviceInfo>()
            println("Generated UUID: ${deviceInfo.getAirbridgeGeneratedUUID()}")
            // runBlocking is needed because these getters suspend; the test thread waits for each
            // in turn.
            runBlocking {
                println("UUID: ${deviceInfo.getUUID()}")
                println("Google advertising id: ${deviceInfo.getGoogleAdvertisingIdInfo()}")
                println("Google Play referrer: ${deviceInfo.getGoogleInstallReferrerDetails()}")
                println("Galaxy Store referrer: ${deviceInfo.getGalaxyStoreInstallReferrerDetails()}")
                println("Attribution: ${deviceInfo.getAttributionResult()}")
            }
            deviceInfo.setDeviceAlias("member", "42")
            // Events are posted on a background coroutine, so this waits up to 100 × 50 ms = 5 s
            // for the first one to arrive; once one has, the remaining rounds return at once.
            repeat(100) { if (server.events.isEmpty()) Thread.sleep(50) }
            println("The server received: ${server.events}")

            airbridge.disableSDK()
            println("After disableSDK: enabled ${airbridge.isSdkEnabled()}, tracking ${airbridge.isTrackingStarted}")
            airbridge.enableSDK()
            println("After enableSDK: enabled ${airbridge.isSdkEnabled()}, tracking ${airbridge.isTrackingStarted}")
        }

        // setup drives the activity through create, start and resume, so it has a window with a
        // decor view to traverse.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.setContentView(FrameLayout(activity).apply { addView(WebView(activity)) })
        val bridge = WebViewBridge.create("example", emptyList(), true, false, true)
        ViewTraverser(WebView::class.java, ViewTraverser.Options(false, null, false, false)) { views ->
            println("Views found: ${views.map { it.javaClass.simpleName }}")
            bridge.addWebViews(views.filterIsInstance<WebView>())
        }.traverse(activity, activity.window.decorView)
        println("Bridge tracks a WebView: ${bridge.webView != null}")

        val script = ChainExpression(
            null,
            StringValue("run", null),
            null,
            ConditionalExpression(StringValue("yes", null), ConstantExpression(true), null)
        )
        println("Script result is true: ${script.evaluate(MethodContext(), Environment()).isTrue()}")
        // The version that the app's manifest would give.
        shadowOf(application.packageManager).getInternalMutablePackageInfo(application.packageName).versionName = "1.0.0"
        // Reads the version name written into the package manager just above, so that line must
        // come first.
        println("Version name: ${AppInfoUtils.getVersionName(application)}")
    }
}

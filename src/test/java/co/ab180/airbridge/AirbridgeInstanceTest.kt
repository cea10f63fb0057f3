package co.ab180.airbridge

import android.app.Activity
import android.app.Application
import co.ab180.airbridge.internal.TrackingController
import co.ab180.airbridge.internal.data.db.EventDatabaseHelper
import co.ab180.airbridge.internal.data.db.EventStore
import co.ab180.airbridge.stubs.StandInServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AirbridgeInstanceTest {
    private val application: Application = RuntimeEnvironment.getApplication()
    private val attribution = mapOf("campaign" to "winter", "channel" to "ads")
    private var server = StandInServer(TOKEN, attribution)
    private val instance = AirbridgeInstance()

    @After
    fun tearDown() {
        stopKoin()
        server.close()
    }

    private fun config(
        token: String = TOKEN,
        isSdkEnabled: Boolean = true,
        isResetEventBufferEnabled: Boolean = false,
        secretKey: String = ""
    ) = AirbridgeConfig(
        APP, token, server.url,
        isSdkEnabled = isSdkEnabled,
        isResetEventBufferEnabled = isResetEventBufferEnabled,
        secretId = if (secretKey.isEmpty()) "" else "secret-1",
        secretKey = secretKey
    )

    /**
     * The row is written through EventDatabaseHelper before init, so the SDK finds it already
     * queued.
     */
    private fun insertStaleEvent() {
        EventDatabaseHelper(application).writableDatabase.use {
            it.execSQL("INSERT INTO event (body) VALUES (?)", arrayOf("{\"category\":\"stale\"}"))
        }
    }

    @Test
    fun initStartsTrackingAndSendsTheSessionStartWithoutEarlierEvents() {
        insertStaleEvent()

        // With the reset on, the stale row is dropped, so session_start is the only event served,
        // and the store empties once that event is sent.
        instance.init(application, config(isResetEventBufferEnabled = true))

        assertTrue(instance.isSdkEnabled())
        assertTrue(instance.isTrackingStarted)
        val (body, event) = server.waitForEvents(1).single()
        assertEquals("session_start", event.getString("category"))
        assertEquals(APP, body.getJSONObject("app").getString("name"))
        val uuid = instance.koin.get<AirbridgeDeviceInfo>().getAirbridgeGeneratedUUID()
        assertEquals(uuid, body.getJSONObject("device").getString("uuid"))
        // Polls until the sent event has left the local store.
        waitUntil { instance.koin.get<EventStore>().getAll().isEmpty() }
    }

    @Test
    fun eventsLeftFromBeforeAreSentWithoutTheReset() {
        insertStaleEvent()

        instance.init(application, config())

        // Without the reset, both the stale row and the session start arrive, in either order.
        val categories = server.waitForEvents(2).map { it.second.getString("category") }
        assertTrue(categories.containsAll(listOf("stale", "session_start")))
    }

    @Test
    fun initWithTheSdkDisabledLoadsNothing() {
        instance.init(application, config(isSdkEnabled = false))
        // With the SDK disabled, startTracking must do nothing, and neither a Koin module nor a
        // lifecycle integration exists.
        instance.startTracking()

        assertFalse(instance.isSdkEnabled())
        assertFalse(instance.isTrackingStarted)
        assertNull(instance.koin.getOrNull<AirbridgeDeviceInfo>())
        assertNull(instance.lifecycleIntegration)
    }

    @Test
    fun disableClosesTheModuleAndEnableLoadsAFreshOne() {
        instance.init(application, config())
        server.waitForEvents(1)
        waitUntil { instance.koin.get<EventStore>().getAll().isEmpty() }
        // Kept in order to check that disabling stops this controller and that enabling builds a
        // different one.
        val controller = instance.koin.get<TrackingController>()

        instance.disableSDK()

        assertFalse(controller.isStarted)
        assertFalse(instance.isTrackingStarted)
        assertNull(instance.koin.getOrNull<TrackingController>())

        instance.enableSDK()

        assertTrue(instance.isTrackingStarted)
        assertTrue(instance.koin.get<TrackingController>() !== controller)
        val categories = server.waitForEvents(2).map { it.second.getString("category") }
        // There are two session starts: the first from init and the second from the fresh module
        // after enableSDK.
        assertEquals(listOf("session_start", "session_start"), categories)
    }

    @Test
    fun goingToTheBackgroundAndBackEndsTheSessionWithItsLogsAndStartsANewOne() {
        instance.init(application, config())
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        // A second start is refused and logged, and that log line is later sent within the logs of
        // the session_end event.
        instance.startTracking()
        assertTrue(logged("Airbridge SDK already started tracking"))

        // Pausing and stopping puts the app in the background, which ends the session; restart
        // begins a new one.
        activity.pause().stop()
        activity.restart()

        val events = server.waitForEvents(3).map { it.second }
        assertEquals(listOf("session_start", "session_end", "session_start"), events.map { it.getString("category") })
        assertTrue(events[1].getJSONArray("logs").toString().contains("already started tracking"))
    }

    @Test
    fun requestsCarryTheSignatureOfTheSecret() {
        server.close()
        // The server is now set up with key-1 and the SDK is given the same key, and the session
        // start must still get through.
        server = StandInServer(TOKEN, attribution, secretKey = "key-1")

        instance.init(application, config(secretKey = "key-1"))

        assertEquals("session_start", server.waitForEvents(1).single().second.getString("category"))
    }

    @Test
    fun attributionResultIsWhatTheServerAnswered() {
        instance.init(application, config())
        val deviceInfo = instance.koin.get<AirbridgeDeviceInfo>()

        assertEquals(attribution, runBlocking { deviceInfo.getAttributionResult() })

        val result = callbackResult<Map<String, String>> { deviceInfo.getAttributionResult(it) }
        assertEquals(attribution, result)

        // The attribution must survive a disable and an enable, and be served again by the fresh
        // module.
        instance.disableSDK()
        instance.enableSDK()
        val enabledAgain = instance.koin.get<AirbridgeDeviceInfo>()

        assertEquals(attribution, runBlocking { enabledAgain.getAttributionResult() })
        assertEquals(attribution, callbackResult<Map<String, String>> { enabledAgain.getAttributionResult(it) })
    }

    @Test
    fun attributionIsEmptyAndTheCodeLoggedForAWrongToken() {
        // A wrong token gets HTTP 401 from the server, so the result falls back to an empty map
        // and the code is logged.
        instance.init(application, config(token = "wrong"))

        assertEquals(emptyMap<String, String>(), runBlocking { instance.koin.get<AirbridgeDeviceInfo>().getAttributionResult() })
        assertTrue(logged("HTTP 401"))
    }

    @Test
    fun disablingDuringTheAttributionRequestCancelsIt() {
        // The server holds back its attribution answer for 8 s, so after the 300 ms sleep the
        // request is under way.
        server.attributionDelayMillis = 8_000
        instance.init(application, config())
        val deviceInfo = instance.koin.get<AirbridgeDeviceInfo>()
        Thread.sleep(300)

        val start = System.currentTimeMillis()
        instance.disableSDK()

        assertEquals(emptyMap<String, String>(), runBlocking { deviceInfo.getAttributionResult() })
        // Disabling must end the pending request well within the 8 s delay, under 5 s, and leave
        // an empty result.
        assertTrue(System.currentTimeMillis() - start < 5_000)
    }
}

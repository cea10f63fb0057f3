package co.ab180.airbridge

import android.app.Activity
import android.app.Application
import co.ab180.airbridge.internal.data.alias.DeviceAliasManager
import co.ab180.airbridge.stubs.DeviceServicesProvider
import co.ab180.airbridge.stubs.StandInServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AirbridgeDeviceInfoTest {
    private val application: Application = RuntimeEnvironment.getApplication()
    private val server = StandInServer(TOKEN, emptyMap())
    private var instance = AirbridgeInstance()

    @After
    fun tearDown() {
        stopKoin()
        server.close()
    }

    /**
     * The rows are served first, so they are already in place whenever the new instance queries
     * the services.
     */
    private fun start(served: Map<String, Map<String, Any>>): AirbridgeDeviceInfo {
        DeviceServicesProvider.start(served)
        instance.init(application, AirbridgeConfig(APP, TOKEN, server.url))
        return instance.koin.get()
    }

    @Test
    fun generatedUuidIsKeptAndUuidIsTheUsableAdvertisingId() {
        val deviceInfo = start(emptyMap())
        val uuid = deviceInfo.getAirbridgeGeneratedUUID()

        assertEquals(uuid, deviceInfo.getAirbridgeGeneratedUUID())
        assertEquals(uuid, runBlocking { deviceInfo.getUUID() })

        // Stopping Koin and taking a fresh instance acts as a restart, so the generated UUID must
        // come back as it was, not be made anew.
        stopKoin()
        instance = AirbridgeInstance()
        // A Google advertising ID that is not limited ("ad-1", false) replaces the generated UUID
        // in getUUID, unlike the limited one in the next test.
        val next = start(mapOf(DeviceServicesProvider.GOOGLE_ADVERTISING_ID to DeviceServicesProvider.advertisingId("ad-1", false)))

        assertEquals(uuid, next.getAirbridgeGeneratedUUID())
        assertEquals("ad-1", runBlocking { next.getUUID() })
        assertEquals("ad-1", callbackResult<String> { next.getUUID(it) })
    }

    @Test
    fun limitedAdvertisingIdIsNotTheUuid() {
        val deviceInfo = start(mapOf(DeviceServicesProvider.GOOGLE_ADVERTISING_ID to DeviceServicesProvider.advertisingId("ad-1", true)))

        assertEquals(deviceInfo.getAirbridgeGeneratedUUID(), runBlocking { deviceInfo.getUUID() })
    }

    @Test
    fun advertisingIdsAreWhatTheServicesServe() {
        val deviceInfo = start(mapOf(DeviceServicesProvider.GOOGLE_ADVERTISING_ID to DeviceServicesProvider.advertisingId("ad-1", true)))

        assertEquals(AdvertisingIdInfo("ad-1", true), runBlocking { deviceInfo.getGoogleAdvertisingIdInfo() })
        assertEquals(AdvertisingIdInfo("ad-1", true), callbackResult<AdvertisingIdInfo> { deviceInfo.getGoogleAdvertisingIdInfo(it) })
        // Huawei has no served row, so its lookup gives an empty ID with the flag false, rather
        // than null.
        assertEquals(AdvertisingIdInfo("", false), runBlocking { deviceInfo.getHuaweiAdvertisingIdInfo() })
        assertEquals(AdvertisingIdInfo("", false), callbackResult<AdvertisingIdInfo> { deviceInfo.getHuaweiAdvertisingIdInfo(it) })
    }

    @Test
    fun installReferrersAreWhatTheStoresServe() {
        val deviceInfo = start(mapOf(
            DeviceServicesProvider.GOOGLE_INSTALL_REFERRER to DeviceServicesProvider.referrer("utm_source=a", 10, 20),
            DeviceServicesProvider.HUAWEI_INSTALL_REFERRER to DeviceServicesProvider.referrer("utm_source=b", 30, 40)
        ))

        assertEquals(ReferrerDetails("utm_source=a", 10, 20), runBlocking { deviceInfo.getGoogleInstallReferrerDetails() })
        assertEquals(ReferrerDetails("utm_source=b", 30, 40), callbackResult<ReferrerDetails> { deviceInfo.getHuaweiInstallReferrerDetails(it) })
        // Stores with no served row give null details.
        assertNull(runBlocking { deviceInfo.getGalaxyStoreInstallReferrerDetails() })
        assertNull(callbackResult<ReferrerDetails> { deviceInfo.getOneStoreInstallReferrerDetails(it) })
    }

    @Test
    fun eventsCarryTheAliasesOfEachStep() {
        val deviceInfo = start(emptyMap())
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        // Waits for the first event, which init sends, and counts from there.
        var sent = server.waitForEvents(1).size
        fun aliasesOfNextEvent(): Map<String, String> {
            // Alternates background and foreground so that each call makes the SDK send one more
            // event: an odd count pauses and stops the activity, an even count restarts it.
            if (sent % 2 == 1) activity.pause().stop() else activity.restart()
            sent++
            val alias = server.waitForEvents(sent).last().first.getJSONObject("device").getJSONObject("alias")
            return alias.keys().asSequence().associateWith { alias.getString(it) }
        }

        deviceInfo.setDeviceAlias("a", "1")
        deviceInfo.setDeviceAlias("b", "2")
        assertEquals(mapOf("a" to "1", "b" to "2"), aliasesOfNextEvent())
        deviceInfo.removeDeviceAlias("a")
        // An empty key is refused and logged, which leaves b as the only alias.
        deviceInfo.setDeviceAlias("", "3")
        assertEquals(mapOf("b" to "2"), aliasesOfNextEvent())
        assertTrue(logged("Device alias '' refused"))
        deviceInfo.clearDeviceAlias()
        assertEquals(emptyMap<String, String>(), aliasesOfNextEvent())
    }

    @Test
    fun aliasRulesRefuseOverLongValuesAndTooManyAliases() {
        val deviceInfo = start(emptyMap())
        val aliases = instance.koin.get<DeviceAliasManager>()

        // A 1025-character value and a 129-character key both exceed the limits and are refused,
        // so nothing is stored.
        deviceInfo.setDeviceAlias("k", "v".repeat(1025))
        deviceInfo.setDeviceAlias("k".repeat(129), "v")
        assertEquals(emptyMap<String, String>(), aliases.getDeviceAlias())

        (1..11).forEach { deviceInfo.setDeviceAlias("key$it", "$it") }
        // With key1 to key10 held, key11 was refused, yet changing the existing key1 is still
        // allowed at that cap of ten.
        deviceInfo.setDeviceAlias("key1", "changed")

        assertEquals(10, aliases.getDeviceAlias().size)
        assertNull(aliases.getDeviceAlias()["key11"])
        assertEquals("changed", aliases.getDeviceAlias()["key1"])
    }
}

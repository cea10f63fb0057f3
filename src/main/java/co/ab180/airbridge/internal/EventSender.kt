/*
 * send queues a coroutine on a one-at-a-time IO view, so posts never overlap. Each run reads every
 * stored event through the runner's factory and posts them in a single JSON body. Once the server
 * accepts the post, exactly the ids that were read are deleted. Events added during a post
 * therefore stay for the next send. An empty store makes the factory return null, and the run then
 * ends without a request.
 */
package co.ab180.airbridge.internal

import android.util.Log
import co.ab180.airbridge.AirbridgeConfig
import co.ab180.airbridge.internal.app.AppCredentials
import co.ab180.airbridge.internal.data.db.EventStore
import co.ab180.airbridge.internal.net.NonFiniteNumberAdapterFactory
import co.ab180.airbridge.internal.net.SdkBootstrap
import co.ab180.airbridge.internal.net.ServiceClientRunner
import co.ab180.airbridge.internal.network.service.ServiceClient
import co.ab180.airbridge.internal.provider.DeviceIdProvider
import co.ab180.airbridge.internal.provider.DeviceInfoProvider
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.io.Closeable

/**
 * Posts the stored events, with the app and the device they come from, one request at a time. What
 * the server took is deleted from the store; what it did not stays there for the next send.
 */
internal interface EventSender {
    fun send()
}

internal class EventSenderImpl : EventSender, Closeable, KoinComponent {
    private val config: AirbridgeConfig by inject()
    private val credentials: AppCredentials by inject()
    private val eventStore: EventStore by inject()
    private val deviceIdProvider: DeviceIdProvider by inject()
    private val deviceInfoProvider: DeviceInfoProvider by inject()

    private val gson = GsonBuilder()
        .registerTypeAdapterFactory(NonFiniteNumberAdapterFactory.getInstance())
        .create()
    /**
     * limitedParallelism(1) runs sends one after another. This also keeps a second run from
     * overwriting sending between the request and the delete.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO.limitedParallelism(1))
    /**
     * Written by the factory and read after the request returns; the two sides match only because
     * runs never overlap.
     */
    private var sending: List<Pair<Long, String>> = emptyList()
    private val runner = ServiceClientRunner {
        sending = eventStore.getAll()
        if (sending.isEmpty()) {
            null
        } else {
            // The parse step ignores the body, so any 2xx counts as accepted.
            ServiceClient("${config.serverUrl}/apps/${credentials.name}/events", credentials.token, body(sending)) {}
        }
    }

    override fun send() {
        scope.launch {
            try {
                runner.request() ?: return@launch
                // Runs only after a 2xx. If request throws, nothing is deleted and the same events
                // go out with the next send.
                eventStore.delete(sending.map { it.first })
            } catch (e: Exception) {
                Logger.instance.log("Events not sent: ${e.message}", Log.WARN)
            }
        }
    }

    private fun body(events: List<Pair<Long, String>>): String {
        // Shape:
        // {"app":{name,packageName,version},"device":{uuid,alias,model,osVersion,locale},"events":[…]}.
        // JsonParser turns each stored JSON string back into a tree, so the events are nested
        // objects, not quoted strings.
        return gson.toJson(mapOf(
            "app" to mapOf(
                "name" to credentials.name,
                "packageName" to credentials.appInfoProvider.packageName,
                "version" to credentials.appInfoProvider.versionName
            ),
            "device" to mapOf(
                "uuid" to deviceIdProvider.getAirbridgeGeneratedUUID(),
                "alias" to SdkBootstrap.instance.getDeviceAlias(),
                "model" to deviceInfoProvider.model,
                "osVersion" to deviceInfoProvider.osVersion,
                "locale" to deviceInfoProvider.locale
            ),
            "events" to events.map { JsonParser.parseString(it.second) }
        ))
    }

    /**
     * The runner is closed first, then the scope is cancelled so that queued sends never start.
     */
    override fun close() {
        runner.close()
        scope.cancel()
    }
}

/*
 * fetch starts at most one background request for this install's attribution, keyed by the
 * generated UUID, and holds its Deferred. getAttributionResult awaits that Deferred when there is
 * one, and otherwise reads the map kept in shared preferences. Each successful answer replaces
 * everything kept before.
 */
package co.ab180.airbridge.internal

import android.content.Context
import android.net.Uri
import android.util.Log
import co.ab180.airbridge.AirbridgeConfig
import co.ab180.airbridge.internal.app.AppCredentials
import co.ab180.airbridge.internal.net.ServiceClientRunner
import co.ab180.airbridge.internal.net.filterIsInstance
import co.ab180.airbridge.internal.net.replaceQueryParameter
import co.ab180.airbridge.internal.network.service.ServiceClient
import co.ab180.airbridge.internal.provider.DeviceIdProvider
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.io.Closeable

/**
 * What the server answered for this install: fetched once, then kept in the app's shared preferences,
 * where a later provider finds it. A failed or cancelled fetch keeps nothing and gives an empty map.
 */
internal interface AttributionProvider {
    fun fetch()

    suspend fun getAttributionResult(): Map<String, String>
}

internal class AttributionProviderImpl : AttributionProvider, Closeable, KoinComponent {
    private val context: Context by inject()
    private val config: AirbridgeConfig by inject()
    private val credentials: AppCredentials by inject()
    private val deviceIdProvider: DeviceIdProvider by inject()

    /**
     * SupervisorJob keeps one failed child from cancelling the scope; the IO pool is used because
     * the request blocks its thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Set once by fetch and never reset, so every later fetch returns at once; it is read and
     * written only under this object's monitor.
     */
    private var result: Deferred<Map<String, String>>? = null
    private val runner = ServiceClientRunner {
        // Sets the uuid query parameter, e.g.
        // "{serverUrl}/apps/example/attribution?uuid=<generated UUID>".
        val uri = replaceQueryParameter(
            Uri.parse("${config.serverUrl}/apps/${credentials.name}/attribution"),
            "uuid",
            deviceIdProvider.getAirbridgeGeneratedUUID()
        )
        // An empty or missing body parses to null and becomes an empty map. filterIsInstance then
        // keeps only String-to-String entries, so {"campaign":"launch","count":3} yields
        // {campaign=launch}, because Gson reads 3 as a Double.
        ServiceClient(uri.toString(), credentials.token, null) { response ->
            (Gson().fromJson(response.responseBody, Map::class.java) ?: emptyMap<String, String>())
                .filterIsInstance<String, String>()
        }
    }

    /**
     * Synchronized so that two concurrent calls cannot both see result as null and start two
     * requests.
     */
    @Synchronized
    override fun fetch() {
        if (result != null) return

        result = scope.async {
            try {
                // A null from request is kept nowhere and resolves to an empty map; a non-null map
                // is written to preferences before the Deferred completes.
                runner.request()?.also { keep(it) }.orEmpty()
            } catch (e: Exception) {
                Logger.instance.log("Attribution not fetched: ${e.message}", Log.ERROR)
                emptyMap()
            }
        }
    }

    override suspend fun getAttributionResult(): Map<String, String> {
        // The Deferred is read under the lock and awaited outside it, so fetch is not blocked
        // during the wait. Preferences are read only when fetch never ran on this provider. After
        // a failed fetch the result is the empty map, not the kept one, because await gives a
        // non-null map.
        return synchronized(this) { result }?.await()
            ?: preferences().all.filterIsInstance<String, String>()
    }

    private fun preferences() = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    private fun keep(attribution: Map<String, String>) {
        // clear comes first so that keys missing from the new answer do not survive from an older
        // one.
        val editor = preferences().edit().clear()
        attribution.forEach { (key, value) -> editor.putString(key, value) }
        editor.apply()
    }

    override fun close() {
        runner.close()
    }

    companion object {
        private const val PREFERENCES = "airbridge-attribution"
    }
}

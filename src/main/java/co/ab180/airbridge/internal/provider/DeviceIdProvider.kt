package co.ab180.airbridge.internal.provider

import android.content.Context
import android.os.CancellationSignal
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.io.Closeable
import java.util.UUID

/**
 * An advertising id as its service reports it.
 */
internal class AdvertisingId(private val id: String, private val limitAdTracking: Boolean) {
    fun id(): String = id

    fun isLimitAdTrackingEnabled(): Boolean = limitAdTracking
}

internal interface DeviceIdProvider {
    fun getAirbridgeGeneratedUUID(): String

    suspend fun getUUID(): String

    suspend fun getGoogleAdvertisingId(): AdvertisingId?

    suspend fun getHuaweiAdvertisingId(): AdvertisingId?
}

/**
 * The generated UUID is made once and kept in the app's shared preferences. getUUID gives the Google
 * advertising id where there is one that the user lets be used, and the generated UUID elsewhere.
 * close cancels the service queries under way.
 */
internal class DeviceIdProviderImpl : DeviceIdProvider, Closeable, KoinComponent {
    private val context: Context by inject()
    /**
     * One signal for the provider's life: once close cancels it, every later query fails at once
     * and gives null.
     */
    private val signal = CancellationSignal()

    override fun getAirbridgeGeneratedUUID(): String {
        // Locked on the class, not the instance, so two providers cannot both find no UUID and
        // each make a different one.
        synchronized(DeviceIdProviderImpl::class.java) {
            val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
            // apply writes to disk later but updates the in-memory preferences at once, so the
            // next call sees the same UUID.
            return preferences.getString(KEY_UUID, null)
                ?: UUID.randomUUID().toString().also { preferences.edit().putString(KEY_UUID, it).apply() }
        }
    }

    override suspend fun getUUID(): String {
        // An empty id, limited ad tracking or no such service falls back to the generated UUID.
        return getGoogleAdvertisingId()
            ?.takeIf { it.id().isNotEmpty() && !it.isLimitAdTrackingEnabled() }
            ?.id()
            ?: getAirbridgeGeneratedUUID()
    }

    override suspend fun getGoogleAdvertisingId(): AdvertisingId? = query(DeviceServices.GOOGLE_ADVERTISING_ID)

    override suspend fun getHuaweiAdvertisingId(): AdvertisingId? = query(DeviceServices.HUAWEI_ADVERTISING_ID)

    private suspend fun query(uri: String): AdvertisingId? {
        return DeviceServices.query(context, uri, signal) {
            // A missing column throws and query gives null; a non-zero limit column means tracking
            // is limited.
            AdvertisingId(
                it.getString(it.getColumnIndexOrThrow(DeviceServices.COLUMN_ID)),
                it.getInt(it.getColumnIndexOrThrow(DeviceServices.COLUMN_LIMIT_AD_TRACKING)) != 0
            )
        }
    }

    override fun close() {
        signal.cancel()
    }

    companion object {
        private const val PREFERENCES = "airbridge-device"
        private const val KEY_UUID = "uuid"
    }
}

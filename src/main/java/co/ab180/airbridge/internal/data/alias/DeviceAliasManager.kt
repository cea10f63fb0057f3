/*
 * Stores device aliases as one string entry per key in their own shared-preferences file and reads
 * them all back as a map. Writes hold the manager's monitor, so the count check and the write that
 * follows cannot interleave with another writer. getDeviceAlias reads without the lock.
 */
package co.ab180.airbridge.internal.data.alias

import android.content.Context
import android.util.Log
import co.ab180.airbridge.internal.Logger
import co.ab180.airbridge.internal.net.filterIsInstance
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

internal interface DeviceAliasManager {
    fun setDeviceAlias(key: String, value: String)

    fun removeDeviceAlias(key: String)

    fun clearDeviceAlias()

    fun getDeviceAlias(): Map<String, String>
}

/**
 * Keeps the aliases in the app's shared preferences. A key or value that is empty or longer than its
 * limit, or a new key beyond [MAX_COUNT] aliases, is refused with a log line.
 */
internal class DeviceAliasManagerImpl : DeviceAliasManager, KoinComponent {
    private val preferences = get<Context>().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    @Synchronized
    override fun setDeviceAlias(key: String, value: String) {
        // Checked in order: key, then value, then count, and the first failure is the one logged.
        val refusal = when {
            key.isEmpty() || key.length > MAX_KEY_LENGTH -> "the key must have 1 to $MAX_KEY_LENGTH characters"
            value.isEmpty() || value.length > MAX_VALUE_LENGTH -> "the value must have 1 to $MAX_VALUE_LENGTH characters"
            // The limit applies only to new keys. With 10 stored, an 11th key is refused, but
            // replacing the value of one of the 10 is allowed.
            !preferences.contains(key) && preferences.all.size >= MAX_COUNT -> "at most $MAX_COUNT aliases are kept"
            else -> null
        }
        if (refusal != null) {
            Logger.instance.log("Device alias '$key' refused: $refusal", Log.WARN)
            return
        }
        // apply writes to disk in the background; the in-memory map is updated at once.
        preferences.edit().putString(key, value).apply()
    }

    @Synchronized
    override fun removeDeviceAlias(key: String) {
        preferences.edit().remove(key).apply()
    }

    @Synchronized
    override fun clearDeviceAlias() {
        preferences.edit().clear().apply()
    }

    /**
     * Keeps only String values, so any other entry in the file is left out of the map.
     */
    override fun getDeviceAlias(): Map<String, String> = preferences.all.filterIsInstance<String, String>()

    companion object {
        private const val PREFERENCES = "airbridge-device-alias"
        const val MAX_KEY_LENGTH = 128
        const val MAX_VALUE_LENGTH = 1024
        const val MAX_COUNT = 10
    }
}

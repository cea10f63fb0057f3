package co.ab180.airbridge.internal.net

import android.content.Context
import co.ab180.airbridge.internal.data.alias.DeviceAliasManager

/**
 * Keeps what the SDK's requests carry: the SDK version, sent in a header, and the device's aliases.
 */
internal class SdkBootstrap private constructor() {
    /**
     * lateinit: reading context before initialize throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context
        private set
    /**
     * Empty until initialize, and the version header is then empty.
     */
    var sdkVersionName: String = ""
        private set
    private var deviceAliasManager: DeviceAliasManager? = null

    fun initialize(context: Context, deviceAliasManager: DeviceAliasManager, sdkVersionName: String) {
        this.context = context
        this.deviceAliasManager = deviceAliasManager
        this.sdkVersionName = sdkVersionName
    }

    /**
     * An empty map before initialize.
     */
    fun getDeviceAlias(): Map<String, String> = deviceAliasManager?.getDeviceAlias().orEmpty()

    companion object {
        val instance = SdkBootstrap()
    }
}

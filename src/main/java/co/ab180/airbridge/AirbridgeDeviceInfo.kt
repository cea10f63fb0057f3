/*
 * Each query comes in two forms, a suspend function that returns the value and an overload that
 * hands it to an AirbridgeCallback. The referrer queries return null where a store has none, and
 * onSuccess of their callback forms takes a nullable value for that case. Only
 * getAirbridgeGeneratedUUID and the three alias methods answer without suspending or a callback.
 * The alias methods change what later requests carry and return nothing.
 */
package co.ab180.airbridge

/**
 * The device's identifiers, install referrers, attribution result and aliases. The program gets it
 * from AirbridgeInstance.koin while the SDK is enabled.
 */
interface AirbridgeDeviceInfo {
    fun getAirbridgeGeneratedUUID(): String

    suspend fun getGoogleAdvertisingIdInfo(): AdvertisingIdInfo

    fun getGoogleAdvertisingIdInfo(callback: AirbridgeCallback<AdvertisingIdInfo>)

    suspend fun getHuaweiAdvertisingIdInfo(): AdvertisingIdInfo

    fun getHuaweiAdvertisingIdInfo(callback: AirbridgeCallback<AdvertisingIdInfo>)

    suspend fun getUUID(): String

    fun getUUID(callback: AirbridgeCallback<String>)

    suspend fun getGoogleInstallReferrerDetails(): ReferrerDetails?

    fun getGoogleInstallReferrerDetails(callback: AirbridgeCallback<ReferrerDetails>)

    suspend fun getHuaweiInstallReferrerDetails(): ReferrerDetails?

    fun getHuaweiInstallReferrerDetails(callback: AirbridgeCallback<ReferrerDetails>)

    suspend fun getGalaxyStoreInstallReferrerDetails(): ReferrerDetails?

    fun getGalaxyStoreInstallReferrerDetails(callback: AirbridgeCallback<ReferrerDetails>)

    suspend fun getOneStoreInstallReferrerDetails(): ReferrerDetails?

    fun getOneStoreInstallReferrerDetails(callback: AirbridgeCallback<ReferrerDetails>)

    suspend fun getAttributionResult(): Map<String, String>

    fun getAttributionResult(callback: AirbridgeCallback<Map<String, String>>)

    fun setDeviceAlias(key: String, value: String)

    fun removeDeviceAlias(key: String)

    fun clearDeviceAlias()
}

/*
 * Exposes device identifiers, install referrer details and attribution results by forwarding to
 * injected providers, and sets, removes or clears device aliases through an alias manager. Every
 * query except the generated UUID has two forms: a suspend form that maps the provider's result
 * into a public value type, and a callback form that runs the suspend form in a coroutine on the
 * main dispatcher. Callback forms always call onSuccess with the result and then onComplete, in
 * that order. The class holds no state beyond its four injected collaborators.
 */
package co.ab180.airbridge

import co.ab180.airbridge.internal.AttributionProvider
import co.ab180.airbridge.internal.provider.DeviceIdProvider
import co.ab180.airbridge.internal.provider.InstallReferrerClient
import co.ab180.airbridge.internal.data.alias.DeviceAliasManager
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class AirbridgeDeviceInfoImpl(
    private val deviceIdProvider: DeviceIdProvider,
    private val referrerClient: InstallReferrerClient,
    private val attributionProvider: AttributionProvider,
    private val deviceAliasManager: DeviceAliasManager
) : AirbridgeDeviceInfo {

    /**
     * Synchronous, with no callback form, unlike the other identifier queries.
     */
    override fun getAirbridgeGeneratedUUID(): String = deviceIdProvider.getAirbridgeGeneratedUUID()

    override suspend fun getGoogleAdvertisingIdInfo(): AdvertisingIdInfo {
        // A null provider result becomes AdvertisingIdInfo("", false); otherwise the id and
        // limit-ad-tracking flag are copied, and a null id inside a non-null result also falls
        // back to "".
        return deviceIdProvider.getGoogleAdvertisingId().let {
            AdvertisingIdInfo(it?.id() ?: "", it?.isLimitAdTrackingEnabled() ?: false)
        }
    }

    @OptIn(DelicateCoroutinesApi::class)
    override fun getGoogleAdvertisingIdInfo(callback: AirbridgeCallback<AdvertisingIdInfo>) {
        // GlobalScope ties the coroutine to no lifecycle, so it is not cancelled when the caller
        // goes away; Dispatchers.Main means the callback is invoked on the main thread.
        GlobalScope.launch(Dispatchers.Main) {
            callback.onSuccess(getGoogleAdvertisingIdInfo())
            callback.onComplete()
        }
    }

    override suspend fun getHuaweiAdvertisingIdInfo(): AdvertisingIdInfo {
        // Same null-to-default mapping as the Google variant: a null result gives id "" and flag
        // false.
        return deviceIdProvider.getHuaweiAdvertisingId().let {
            AdvertisingIdInfo(it?.id() ?: "", it?.isLimitAdTrackingEnabled() ?: false)
        }
    }

    @OptIn(DelicateCoroutinesApi::class)
    override fun getHuaweiAdvertisingIdInfo(callback: AirbridgeCallback<AdvertisingIdInfo>) {
        GlobalScope.launch(Dispatchers.Main) {
            callback.onSuccess(getHuaweiAdvertisingIdInfo())
            callback.onComplete()
        }
    }

    override suspend fun getUUID(): String = deviceIdProvider.getUUID()

    @OptIn(DelicateCoroutinesApi::class)
    override fun getUUID(callback: AirbridgeCallback<String>) {
        // Same launch pattern; onSuccess receives whatever string the provider's suspend getUUID
        // returns.
        GlobalScope.launch(Dispatchers.Main) {
            callback.onSuccess(getUUID())
            callback.onComplete()
        }
    }

    override suspend fun getGoogleInstallReferrerDetails(): ReferrerDetails? {
        // A null referrer from the client yields null rather than a ReferrerDetails with defaults,
        // unlike the advertising-ID methods; a non-null one is copied field by field into the
        // public type.
        return referrerClient.getGoogleInstallReferrer()?.let {
            ReferrerDetails(
                it.installReferrer(),
                it.referrerClickTime(),
                it.installBeginTime()
            )
        }
    }

    @OptIn(DelicateCoroutinesApi::class)
    override fun getGoogleInstallReferrerDetails(callback: AirbridgeCallback<ReferrerDetails>) {
        // onSuccess receives the suspend form's result unchanged, which is null when the client
        // returned no referrer.
        GlobalScope.launch(Dispatchers.Main) {
            callback.onSuccess(getGoogleInstallReferrerDetails())
            callback.onComplete()
        }
    }

    override suspend fun getHuaweiInstallReferrerDetails(): ReferrerDetails? {
        // Same null-preserving mapping as the Google referrer, fed by the Huawei client call.
        return referrerClient.getHuaweiInstallReferrer()?.let {
            ReferrerDetails(
                it.installReferrer(),
                it.referrerClickTime(),
                it.installBeginTime()
            )
        }
    }

    @OptIn(DelicateCoroutinesApi::class)
    override fun getHuaweiInstallReferrerDetails(callback: AirbridgeCallback<ReferrerDetails>) {
        GlobalScope.launch(Dispatchers.Main) {
            callback.onSuccess(getHuaweiInstallReferrerDetails())
            callback.onComplete()
        }
    }

    override suspend fun getGalaxyStoreInstallReferrerDetails(): ReferrerDetails? {
        // Same mapping, fed by the Galaxy Store client call.
        return referrerClient.getGalaxyStoreInstallReferrer()?.let {
            ReferrerDetails(
                it.installReferrer(),
                it.referrerClickTime(),
                it.installBeginTime()
            )
        }
    }

    @OptIn(DelicateCoroutinesApi::class)
    override fun getGalaxyStoreInstallReferrerDetails(callback: AirbridgeCallback<ReferrerDetails>) {
        GlobalScope.launch(Dispatchers.Main) {
            callback.onSuccess(getGalaxyStoreInstallReferrerDetails())
            callback.onComplete()
        }
    }

    override suspend fun getOneStoreInstallReferrerDetails(): ReferrerDetails? {
        // Same mapping, fed by the ONE store client call.
        return referrerClient.getOneStoreInstallReferrer()?.let {
            ReferrerDetails(
                it.installReferrer(),
                it.referrerClickTime(),
                it.installBeginTime()
            )
        }
    }

    @OptIn(DelicateCoroutinesApi::class)
    override fun getOneStoreInstallReferrerDetails(callback: AirbridgeCallback<ReferrerDetails>) {
        GlobalScope.launch(Dispatchers.Main) {
            callback.onSuccess(getOneStoreInstallReferrerDetails())
            callback.onComplete()
        }
    }

    override suspend fun getAttributionResult(): Map<String, String> {
        // The map is returned as the provider gives it, with no filtering or copying here.
        return attributionProvider.getAttributionResult()
    }

    @OptIn(DelicateCoroutinesApi::class)
    override fun getAttributionResult(callback: AirbridgeCallback<Map<String, String>>) {
        GlobalScope.launch(Dispatchers.Main) {
            callback.onSuccess(getAttributionResult())
            callback.onComplete()
        }
    }

    /**
     * No checks on key or value are applied here before delegating.
     */
    override fun setDeviceAlias(key: String, value: String) {
        deviceAliasManager.setDeviceAlias(key, value)
    }

    override fun removeDeviceAlias(key: String) {
        deviceAliasManager.removeDeviceAlias(key)
    }

    /**
     * Delegates directly to the alias manager, like the set and remove methods above.
     */
    override fun clearDeviceAlias() {
        deviceAliasManager.clearDeviceAlias()
    }
}

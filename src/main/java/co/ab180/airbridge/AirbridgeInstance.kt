/*
 * Builds a Koin dependency container for the SDK and switches a set of SDK services on and off at
 * runtime. init registers the application and config, and when the config enables the SDK it loads
 * the service module and may start tracking. enableSDK and disableSDK flip an atomic flag, then
 * load the module, or close each Closeable it resolves and unload it. startTracking hands off to
 * the TrackingController and, only on its first pass after each enable, also fetches attribution
 * and starts a session. One-time setup (event buffer reset, bootstrap, signature) runs only on the
 * first module load of an instance.
 */
package co.ab180.airbridge

import android.app.Application
import android.content.Context
import co.ab180.airbridge.internal.AttributionProvider
import co.ab180.airbridge.internal.AttributionProviderImpl
import co.ab180.airbridge.internal.BaseBridge
import co.ab180.airbridge.internal.BaseBridgeImpl
import co.ab180.airbridge.internal.EventSender
import co.ab180.airbridge.internal.EventSenderImpl
import co.ab180.airbridge.internal.LifecycleHandler
import co.ab180.airbridge.internal.Logger
import co.ab180.airbridge.internal.SdkTimeProvider
import co.ab180.airbridge.internal.SdkTimeProviderImpl
import co.ab180.airbridge.internal.SessionTracker
import co.ab180.airbridge.internal.SessionTrackerImpl
import co.ab180.airbridge.internal.TrackingController
import co.ab180.airbridge.internal.TrackingControllerImpl
import co.ab180.airbridge.internal.provider.CustomDomainsProvider
import co.ab180.airbridge.internal.provider.DeviceIdProvider
import co.ab180.airbridge.internal.provider.DeviceIdProviderImpl
import co.ab180.airbridge.internal.provider.DeviceInfoProvider
import co.ab180.airbridge.internal.provider.DeviceInfoProviderImpl
import co.ab180.airbridge.internal.provider.InstallReferrerClient
import co.ab180.airbridge.internal.provider.InstallReferrerClientImpl
import co.ab180.airbridge.internal.data.db.EventDatabaseHelper
import co.ab180.airbridge.internal.data.db.EventStore
import co.ab180.airbridge.internal.data.db.EventStoreImpl
import co.ab180.airbridge.internal.data.alias.DeviceAliasManager
import co.ab180.airbridge.internal.data.alias.DeviceAliasManagerImpl
import co.ab180.airbridge.internal.app.AppCredentials
import co.ab180.airbridge.internal.app.AppInfoProvider
import co.ab180.airbridge.internal.app.AppInfoProviderImpl
import co.ab180.airbridge.internal.net.SdkBootstrap
import co.ab180.airbridge.internal.signature.SignatureConfigurator
import org.koin.core.Koin
import org.koin.core.context.loadKoinModules
import org.koin.core.context.startKoin
import org.koin.core.context.unloadKoinModules
import org.koin.core.module.Module
import org.koin.dsl.binds
import org.koin.dsl.module
import java.io.Closeable
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class AirbridgeInstance : AirbridgeInterface {
    // Module loaded while the SDK is enabled
    private var loadedModule: Module? = null
    /**
     * Read with getAndSet in enableSDK and disableSDK, so a repeated call returns early; calling
     * enableSDK twice loads the module once.
     */
    private val sdkEnabled = AtomicBoolean(false)
    /**
     * Never reset by disableSDK, so the body of initializeSdk runs at most once per instance, even
     * across disable and enable cycles.
     */
    private val initialized = AtomicBoolean(false)
    /**
     * Counts startTracking calls that got past the guards since the last enable. Only the value
     * zero triggers the attribution fetch and session start of the freshly loaded modules.
     */
    private val trackingStartCount = AtomicInteger(0)
    private val lifecycleHandler = LifecycleHandler()

    /**
     * Set only by init; any member that reads it before init throws
     * UninitializedPropertyAccessException.
     */
    lateinit var koin: Koin
        private set

    val lifecycleIntegration: AirbridgeLifecycleIntegration?
        get() {
            return koin.getOrNull<AirbridgeConfig>()?.lifecycleIntegration
        }

    /**
     * False whenever no TrackingController is bound, as happens before loadModules or after
     * unloadModules.
     */
    val isTrackingStarted: Boolean
        get() = koin.getOrNull<TrackingController>()?.isStarted ?: false

    fun isSdkEnabled(): Boolean {
        return sdkEnabled.get()
    }

    /**
     * The application and config modules loaded here are never unloaded, so enableSDK and
     * disableSDK can always resolve them.
     */
    override fun init(application: Application, airbridgeConfig: AirbridgeConfig) {
        koin = startKoin {
            modules(
                module {
                    single { application }
                    single { application as Context }
                },
                module {
                    single { airbridgeConfig }
                }
            )
        }.koin

        Logger.instance.setLevel(airbridgeConfig.logLevel)

        sdkEnabled.set(airbridgeConfig.isSdkEnabled)
        if (isSdkEnabled()) {
            loadModules()

            lifecycleHandler.initialize(application, isSdkEnabled())

            if (airbridgeConfig.isAutoStartTrackingEnabled) {
                startTracking()
            }
        } else {
            lifecycleHandler.initialize(application, isSdkEnabled())
        }
    }

    override fun enableSDK() {
        if (sdkEnabled.getAndSet(true)) {
            return
        }

        // Application is resolved from the permanent module registered in init, not from the
        // module that is about to load.
        lifecycleHandler.setEnabled(koin.get<Application>(), true)

        loadModules()

        if (koin.get<AirbridgeConfig>().isAutoStartTrackingEnabled) {
            startTracking()
        } else {
            // With auto-start off, the fresh controller is only initialized, and tracking waits
            // for an explicit startTracking call.
            koin.get<TrackingController>().initialize()
        }
    }

    override fun disableSDK() {
        if (!sdkEnabled.getAndSet(false)) {
            return
        }

        lifecycleHandler.setEnabled(koin.get<Application>(), false)
        unloadModules()
        // Resetting to zero lets the first startTracking after the next enable fetch attribution
        // and start a session on the new singletons.
        trackingStartCount.set(0)
    }

    override fun startTracking() {
        // Returns silently while disabled, so calls made before enableSDK are dropped, not queued.
        if (!sdkEnabled.get()) return

        if (isTrackingStarted) {
            Logger.instance.log("Airbridge SDK already started tracking")
            return
        }

        // The controller starts before the attribution fetch and session start below.
        koin.get<TrackingController>().startTracking()

        // Only the first start after each enable fetches attribution and starts the session
        if (trackingStartCount.getAndIncrement() == 0) {
            koin.get<AttributionProvider>().fetch()
            koin.get<SessionTracker>().startSession()
        }
    }

    private fun loadModules() {
        val appConfig = koin.get<AirbridgeConfig>()

        // A new module is built on every load, so re-enabling creates new singletons; several are
        // also bound to Closeable so unloadModules can find and close them.
        loadedModule = module {
            single<DeviceAliasManager> { DeviceAliasManagerImpl() }
            single { EventDatabaseHelper(get()) }
            single<EventStore> { EventStoreImpl(get()) }
            single<AppInfoProvider> { AppInfoProviderImpl() }
            single { AppCredentials(appConfig.name, appConfig.token, get()) }
            single { DeviceIdProviderImpl() } binds arrayOf(DeviceIdProvider::class, Closeable::class)
            single<DeviceInfoProvider> { DeviceInfoProviderImpl() }
            single { InstallReferrerClientImpl() } binds arrayOf(InstallReferrerClient::class, Closeable::class)
            single { CustomDomainsProvider(appConfig.customDomains) }
            single<SdkTimeProvider> { SdkTimeProviderImpl() }
            single { SessionTrackerImpl() } binds arrayOf(SessionTracker::class, Closeable::class)
            single<BaseBridge> { BaseBridgeImpl() }
            single { AttributionProviderImpl() } binds arrayOf(AttributionProvider::class, Closeable::class)
            single { EventSenderImpl() } binds arrayOf(EventSender::class, Closeable::class)
            single { TrackingControllerImpl() } binds arrayOf(TrackingController::class, Closeable::class)
            single<AirbridgeDeviceInfo> { AirbridgeDeviceInfoImpl(get(), get(), get(), get()) }
        }

        loadedModule?.let {
            loadKoinModules(it)
        }

        // Resolving SessionTracker here creates it right away; unloadModules removes this same
        // listener.
        Logger.instance.addListener(koin.get<SessionTracker>().logListener)

        initializeSdk()
    }

    private fun initializeSdk() {
        if (initialized.getAndSet(true)) {
            return
        }

        val appConfig = koin.get<AirbridgeConfig>()

        // Runs only on the first load, so a later re-enable never clears buffered events.
        if (appConfig.isResetEventBufferEnabled) {
            val db = koin.get<EventDatabaseHelper>().writableDatabase

            // Passing null as the where clause deletes every row of the event table.
            db.delete("event", null, null)
            db.close()
        }
        SdkBootstrap.instance.initialize(
            context = koin.get<Context>(),
            deviceAliasManager = koin.get<DeviceAliasManager>(),
            sdkVersionName = "2.25.0"
        )

        // Configure Airbridge SDK signature
        if (appConfig.isSDKSignatureSecretEnabled) {
            // Signature setup runs only when the config enables it, and like the rest of this
            // method only once per instance.
            SignatureConfigurator.instance.configure(appConfig.secretId, appConfig.secretKey)
        }
    }

    private fun unloadModules() {
        // Closeables are closed while their module is still loaded, because resolving them after
        // unloadKoinModules would fail or build new instances.
        for (closeable in koin.getAll<Closeable>()) {
            closeable.close()
        }

        // This must come before unloading, since it resolves SessionTracker from the module being
        // removed.
        Logger.instance.removeListener(koin.get<SessionTracker>().logListener)

        loadedModule?.let {
            unloadKoinModules(it)
        }

        // Clearing the reference means a second unloadModules call skips unloadKoinModules.
        loadedModule = null
    }
}

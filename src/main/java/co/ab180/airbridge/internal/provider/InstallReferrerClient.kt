/*
 * Reads install referrers from the device's store services. Each store method passes that store's
 * URI to query(), which calls DeviceServices.query with the injected Context and the one shared
 * CancellationSignal. It then maps the row it gets back into an InstallReferrer of referrer text,
 * click time and install-begin time. close() cancels that shared signal.
 */
package co.ab180.airbridge.internal.provider

import android.content.Context
import android.os.CancellationSignal
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.io.Closeable

/**
 * An install referrer as its store's service reports it.
 */
internal class InstallReferrer(
    private val installReferrer: String,
    private val referrerClickTime: Long,
    private val installBeginTime: Long
) {
    fun installReferrer(): String = installReferrer

    fun referrerClickTime(): Long = referrerClickTime

    fun installBeginTime(): Long = installBeginTime
}

/**
 * Each store's install referrer, or null where the store has none for this install.
 */
internal interface InstallReferrerClient {
    suspend fun getGoogleInstallReferrer(): InstallReferrer?

    suspend fun getHuaweiInstallReferrer(): InstallReferrer?

    suspend fun getGalaxyStoreInstallReferrer(): InstallReferrer?

    suspend fun getOneStoreInstallReferrer(): InstallReferrer?
}

internal class InstallReferrerClientImpl : InstallReferrerClient, Closeable, KoinComponent {
    private val context: Context by inject()
    /**
     * All four queries share this one signal, so close() cancels them together. An Android
     * CancellationSignal stays cancelled once cancel() has been called.
     */
    private val signal = CancellationSignal()

    override suspend fun getGoogleInstallReferrer() = query(DeviceServices.GOOGLE_INSTALL_REFERRER)

    override suspend fun getHuaweiInstallReferrer() = query(DeviceServices.HUAWEI_INSTALL_REFERRER)

    override suspend fun getGalaxyStoreInstallReferrer() = query(DeviceServices.GALAXY_STORE_INSTALL_REFERRER)

    override suspend fun getOneStoreInstallReferrer() = query(DeviceServices.ONE_STORE_INSTALL_REFERRER)

    private suspend fun query(uri: String): InstallReferrer? {
        return DeviceServices.query(context, uri, signal) {
            // getColumnIndexOrThrow throws IllegalArgumentException when the row lacks a column,
            // rather than handing back an index of -1 to read.
            InstallReferrer(
                it.getString(it.getColumnIndexOrThrow(DeviceServices.COLUMN_INSTALL_REFERRER)),
                it.getLong(it.getColumnIndexOrThrow(DeviceServices.COLUMN_REFERRER_CLICK_TIME)),
                it.getLong(it.getColumnIndexOrThrow(DeviceServices.COLUMN_INSTALL_BEGIN_TIME))
            )
        }
    }

    override fun close() {
        signal.cancel()
    }
}

package co.ab180.airbridge.stubs

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import co.ab180.airbridge.internal.provider.DeviceServices
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowContentResolver
import java.util.concurrent.ConcurrentHashMap

/**
 * STAND-IN for the device services, which can't be had here: the Google and Huawei advertising-id
 * services and the install-referrer services of Google Play, Huawei AppGallery, Galaxy Store and
 * ONE store. One ContentProvider, registered under each service's authority, answers a query on a
 * service's URI with the one row that its starter gave for that URI, and with nothing where it gave
 * none. It is started under Robolectric, with the URIs and columns that the SDK asks for.
 */
class DeviceServicesProvider : ContentProvider() {
    override fun onCreate(): Boolean = true

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        val row = rows[uri.toString()] ?: return null
        return MatrixCursor(row.keys.toTypedArray()).apply { addRow(row.values.toTypedArray()) }
    }

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = throw UnsupportedOperationException()

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int =
        throw UnsupportedOperationException()

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int =
        throw UnsupportedOperationException()

    companion object {
        const val GOOGLE_ADVERTISING_ID = DeviceServices.GOOGLE_ADVERTISING_ID
        const val HUAWEI_ADVERTISING_ID = DeviceServices.HUAWEI_ADVERTISING_ID
        const val GOOGLE_INSTALL_REFERRER = DeviceServices.GOOGLE_INSTALL_REFERRER
        const val HUAWEI_INSTALL_REFERRER = DeviceServices.HUAWEI_INSTALL_REFERRER
        const val GALAXY_STORE_INSTALL_REFERRER = DeviceServices.GALAXY_STORE_INSTALL_REFERRER
        const val ONE_STORE_INSTALL_REFERRER = DeviceServices.ONE_STORE_INSTALL_REFERRER

        private val rows = ConcurrentHashMap<String, Map<String, Any>>()

        /**
         * Registers the provider under every service's authority, to serve [served]: a row for
         * each service URI that has one.
         */
        fun start(served: Map<String, Map<String, Any>>) {
            rows.clear()
            rows.putAll(served)
            val authorities = listOf(
                GOOGLE_ADVERTISING_ID, HUAWEI_ADVERTISING_ID, GOOGLE_INSTALL_REFERRER,
                HUAWEI_INSTALL_REFERRER, GALAXY_STORE_INSTALL_REFERRER, ONE_STORE_INSTALL_REFERRER
            ).map { Uri.parse(it).authority!! }
            val provider = Robolectric.setupContentProvider(DeviceServicesProvider::class.java, authorities[0])
            authorities.drop(1).forEach { ShadowContentResolver.registerProviderInternal(it, provider) }
        }

        fun advertisingId(id: String, limitAdTracking: Boolean): Map<String, Any> =
            mapOf(DeviceServices.COLUMN_ID to id, DeviceServices.COLUMN_LIMIT_AD_TRACKING to if (limitAdTracking) 1 else 0)

        fun referrer(installReferrer: String, clickTime: Long, beginTime: Long): Map<String, Any> = mapOf(
            DeviceServices.COLUMN_INSTALL_REFERRER to installReferrer,
            DeviceServices.COLUMN_REFERRER_CLICK_TIME to clickTime,
            DeviceServices.COLUMN_INSTALL_BEGIN_TIME to beginTime
        )
    }
}

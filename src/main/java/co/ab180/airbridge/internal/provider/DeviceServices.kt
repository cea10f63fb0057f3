package co.ab180.airbridge.internal.provider

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.CancellationSignal
import android.util.Log
import co.ab180.airbridge.internal.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The device services that the SDK asks, each through a ContentResolver query on its content URI,
 * and the columns of the row that each answers with.
 */
internal object DeviceServices {
    const val GOOGLE_ADVERTISING_ID = "content://com.google.android.gms.ads.identifier/id"
    const val HUAWEI_ADVERTISING_ID = "content://com.huawei.hwid.pps.apiprovider/oaid"
    const val GOOGLE_INSTALL_REFERRER = "content://com.android.vending.referrer/referrer"
    const val HUAWEI_INSTALL_REFERRER = "content://com.huawei.appmarket.referrer/referrer"
    const val GALAXY_STORE_INSTALL_REFERRER = "content://com.sec.android.app.samsungapps.referrer/referrer"
    const val ONE_STORE_INSTALL_REFERRER = "content://com.onestore.referrer/referrer"

    const val COLUMN_ID = "id"
    const val COLUMN_LIMIT_AD_TRACKING = "limit_ad_tracking"
    const val COLUMN_INSTALL_REFERRER = "install_referrer"
    const val COLUMN_REFERRER_CLICK_TIME = "referrer_click_time"
    const val COLUMN_INSTALL_BEGIN_TIME = "install_begin_time"

    /**
     * Reads the first row that the service at [uri] answers with, or null where the device has no
     * such service, it has no row, or the query fails or is cancelled through [signal].
     */
    suspend fun <T> query(context: Context, uri: String, signal: CancellationSignal, read: (Cursor) -> T): T? {
        // Runs on the IO pool, since a provider query can block on another process.
        return withContext(Dispatchers.IO) {
            try {
                // query gives null where no provider has the URI; use closes the cursor once read.
                context.contentResolver.query(Uri.parse(uri), null, null, null, null, signal)?.use {
                    // Only the first row is read; any others are ignored.
                    if (it.moveToFirst()) read(it) else null
                }
            } catch (e: Exception) {
                Logger.instance.log("Device service $uri not read: ${e.message}", Log.WARN)
                null
            }
        }
    }
}

/*
 * Reports the device model, OS release and default locale as a BCP 47 tag such as "en-US", reading
 * each again on every access.
 */
package co.ab180.airbridge.internal.provider

import android.os.Build
import java.util.Locale

internal interface DeviceInfoProvider {
    val model: String
    val osVersion: String
    val locale: String
}

internal class DeviceInfoProviderImpl : DeviceInfoProvider {
    override val model: String
        get() = Build.MODEL

    override val osVersion: String
        get() = Build.VERSION.RELEASE

    override val locale: String
        get() = Locale.getDefault().toLanguageTag()
}

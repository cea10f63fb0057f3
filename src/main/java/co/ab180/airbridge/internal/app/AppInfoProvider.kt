/*
 * Reads the package name and version name from the injected Context on every access, with no
 * caching; versionName comes from the package manager and may be null.
 */
package co.ab180.airbridge.internal.app

import android.content.Context
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

internal interface AppInfoProvider {
    val packageName: String
    val versionName: String?
}

internal class AppInfoProviderImpl : AppInfoProvider, KoinComponent {
    private val context: Context by inject()

    override val packageName: String
        get() = context.packageName

    override val versionName: String?
        get() = context.packageManager.getPackageInfo(packageName, 0).versionName
}

package co.ab180.airbridge.internal.app

/**
 * The app that requests and events come from: its name and token in the SDK's config, and its
 * package.
 */
internal class AppCredentials(
    val name: String,
    val token: String,
    val appInfoProvider: AppInfoProvider
)

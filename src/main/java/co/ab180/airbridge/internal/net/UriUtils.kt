package co.ab180.airbridge.internal.net

import android.net.Uri

fun replaceQueryParameter(uri: Uri, key: String, value: String): Uri {

    // Clearing then re-adding keeps other parameters, each with all its values, but puts key last,
    // with one value.
    val uriBuilder = uri.buildUpon().clearQuery()
    uri.queryParameterNames
        .filterNot { it == key }
        .forEach { paramName ->
            uri.getQueryParameters(paramName).forEach { uriBuilder.appendQueryParameter(paramName, it) }
        }
    uriBuilder.appendQueryParameter(key, value)

    return uriBuilder.build()
}

fun isHttpUrl(uri: Uri): Boolean {
    // Needs a non-empty host and an http or https scheme, compared case-insensitively.
    return !(uri.scheme.isNullOrEmpty() || uri.host.isNullOrEmpty())
        && (uri.scheme?.lowercase() == "http" || uri.scheme?.lowercase() == "https")
}

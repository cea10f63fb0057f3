/*
 * Holds a numeric response code plus optional message and body text.
 */
package co.ab180.airbridge.internal.net

internal data class Response(
    val responseCode: Int,
    val responseMessage: String?,
    val responseBody: String?
)

/*
 * Exception that carries an integer code along with its message and cause.
 */
package co.ab180.airbridge.internal.net

class ApiException(
    val code: Int,
    message: String? = null,
    cause: Throwable? = null
) : Exception(message, cause)

/*
 * execute blocks the calling thread and may race with close. The connection is stored in a
 * volatile field before closed is checked, so close sees the connection and disconnects it, or
 * execute sees closed and throws. A GET is sent when body is null and a POST when it is not.
 */
package co.ab180.airbridge.internal.network.service

import co.ab180.airbridge.internal.net.ApiException
import co.ab180.airbridge.internal.net.Response
import co.ab180.airbridge.internal.net.SdkBootstrap
import co.ab180.airbridge.internal.signature.SignatureConfigurator
import java.io.Closeable
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * One HTTP exchange with the server: a GET, or a POST of [body] as JSON. It reads a [Response],
 * throws [ApiException] on a code outside 2xx, and hands the response to [parse]. close(), from any
 * thread, cancels the exchange.
 */
internal class ServiceClient<T>(
    private val url: String,
    private val token: String,
    private val body: String?,
    private val parse: (Response) -> T
) : Closeable {
    @Volatile
    private var connection: HttpURLConnection? = null
    @Volatile
    private var closed = false

    fun execute(): T {
        val connection = URL(url).openConnection() as HttpURLConnection
        this.connection = connection
        if (closed) throw IOException("Request cancelled")

        // Every request carries the bearer token, the SDK version from SdkBootstrap and the
        // signature headers. The signature is computed over the body, or over an empty string for
        // a GET.
        connection.setRequestProperty("Authorization", "Bearer $token")
        connection.setRequestProperty("X-SDK-Version", SdkBootstrap.instance.sdkVersionName)
        SignatureConfigurator.instance.sign(body.orEmpty()).forEach { (name, value) ->
            connection.setRequestProperty(name, value)
        }
        if (body != null) {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toByteArray()) }
        }

        // Reading the code sends the request and waits for the answer; a disconnect from close
        // makes this throw.
        val code = connection.responseCode
        // errorStream can be null when the server sent no body, hence the safe calls below.
        val stream = if (code in 200..299) connection.inputStream else connection.errorStream
        val response = Response(code, connection.responseMessage, stream?.bufferedReader()?.use { it.readText() })
        // The body is read before this throw but is left out of the ApiException's message.
        if (code !in 200..299) {
            throw ApiException(code, "HTTP $code ${response.responseMessage}")
        }
        return parse(response)
    }

    override fun close() {
        closed = true
        connection?.disconnect()
    }
}

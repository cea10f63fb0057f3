package co.ab180.airbridge.stubs

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * STAND-IN for the attribution and event server, which can't be had here: an HTTP server on
 * 127.0.0.1 (the JDK's HttpServer, on a free port) for one app.
 * - POST /apps/{name}/events keeps the posted body in [events];
 * - GET /apps/{name}/attribution answers, after [attributionDelayMillis], with the attribution that
 *   its starter gave, as a JSON object;
 * - a request without "Authorization: Bearer <token>" gets 401, and, where the starter gave a secret
 *   key, one whose X-SDK-Signature is not the HMAC-SHA256 of its body gets 403.
 */
class StandInServer(
    private val token: String,
    private val attribution: Map<String, String>,
    private val secretKey: String? = null
) : Closeable {
    val events = CopyOnWriteArrayList<String>()

    @Volatile
    var attributionDelayMillis = 0L

    private val executor: ExecutorService = Executors.newCachedThreadPool()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val url: String
        get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.executor = executor
        server.createContext("/apps/") { exchange ->
            try {
                answer(exchange)
            } finally {
                exchange.close()
            }
        }
        server.start()
    }

    private fun answer(exchange: HttpExchange) {
        val body = exchange.requestBody.readBytes().decodeToString()
        val headers = exchange.requestHeaders
        val path = exchange.requestURI.path
        val (code, reply) = when {
            headers.getFirst("Authorization") != "Bearer $token" -> 401 to "{\"error\":\"unknown token\"}"
            secretKey != null && headers.getFirst("X-SDK-Signature") != sign(secretKey, body) ->
                403 to "{\"error\":\"bad signature\"}"
            exchange.requestMethod == "POST" && path.endsWith("/events") -> {
                events.add(body)
                200 to "{}"
            }
            exchange.requestMethod == "GET" && path.endsWith("/attribution") -> {
                Thread.sleep(attributionDelayMillis)
                200 to Gson().toJson(attribution)
            }
            else -> 404 to "{}"
        }
        val bytes = reply.toByteArray()
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun sign(key: String, body: String): String {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(key.toByteArray(), "HmacSHA256"))
        return mac.doFinal(body.toByteArray()).joinToString("") { "%02x".format(it) }
    }

    override fun close() {
        server.stop(0)
        executor.shutdownNow()
    }
}

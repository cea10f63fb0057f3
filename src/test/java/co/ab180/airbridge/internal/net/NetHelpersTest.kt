/*
 * Tests the networking helpers against a local HTTP server that holds one app's attribution and
 * checks the bearer token. The areas covered are a runner that requests through a client it builds
 * and can be closed mid-call, a client that turns an error status into ApiException, a Gson
 * factory for NaN and infinities, and small map and Uri helpers. Each test gets a fresh server,
 * which tearDown closes so that its port and threads are released.
 */
package co.ab180.airbridge.internal.net

import android.net.Uri
import co.ab180.airbridge.TOKEN
import co.ab180.airbridge.internal.network.service.ServiceClient
import co.ab180.airbridge.stubs.StandInServer
import com.google.gson.GsonBuilder
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class NetHelpersTest {
    private val server = StandInServer(TOKEN, mapOf("campaign" to "winter"))
    private val attributionUrl = "${server.url}/apps/shop/attribution"

    @After
    fun tearDown() = server.close()

    @Test
    fun runnerRunsOneClientAndCloseCancelsIt() {
        // A runner whose factory gives no client answers null and makes no request.
        assertNull(runBlocking { ServiceClientRunner<String> { null }.request() })

        // The mapper keeps only the raw response body, which is the server's JSON of the one-entry
        // attribution map above.
        val runner = ServiceClientRunner { ServiceClient(attributionUrl, TOKEN, null) { it.responseBody } }
        assertEquals("{\"campaign\":\"winter\"}", runBlocking { runner.request() })

        // With the answer held back eight seconds, a second thread closes the runner after 300 ms.
        // The pending request must then fail with IOException, and the five-second bound shows
        // that it did not wait out the delay.
        server.attributionDelayMillis = 8_000
        thread { Thread.sleep(300); runner.close() }
        val start = System.currentTimeMillis()
        val failure = runCatching { runBlocking { runner.request() } }.exceptionOrNull()
        assertTrue(failure is IOException)
        assertTrue(System.currentTimeMillis() - start < 5_000)
    }

    @Test
    fun clientThrowsApiExceptionWithTheErrorCode() {
        // The server answers 401 to any token but TOKEN, and the client must carry that status in
        // ApiException.code.
        val failure = runCatching { ServiceClient(attributionUrl, "wrong", null) { it }.execute() }.exceptionOrNull()

        assertEquals(401, (failure as ApiException).code)
    }

    @Test
    fun nonFiniteNumbersAreWrittenAsNull() {
        val gson = GsonBuilder().registerTypeAdapterFactory(NonFiniteNumberAdapterFactory.getInstance()).create()

        // Doubles and floats are treated alike: NaN and both infinities become null, finite values
        // keep their value (2.5f prints as 2.5), and a null element stays null.
        assertEquals(
            "[1.5,null,null,2.5,null,null]",
            gson.toJson(listOf(1.5, Double.NaN, Double.POSITIVE_INFINITY, 2.5f, Float.NEGATIVE_INFINITY, null))
        )
    }

    @Test
    fun filterIsInstanceKeepsOnlyEntriesOfTheTypes() {
        // Key and value must both match: the Int value drops "b" and the Int key drops 2.
        assertEquals(mapOf("a" to "x"), mapOf("a" to "x", "b" to 1, 2 to "y").filterIsInstance<String, String>())
    }

    @Test
    fun replaceQueryParameterPutsOneValueLast() {
        // Both a entries go, and a single a=9 is appended after the untouched b=2.
        val uri = replaceQueryParameter(Uri.parse("http://host/path?a=1&b=2&a=3"), "a", "9")

        assertEquals("http://host/path?b=2&a=9", uri.toString())
    }

    @Test
    fun isHttpUrlNeedsAnHttpSchemeAndAHost() {
        assertTrue(isHttpUrl(Uri.parse("HTTPS://host/path")))
        assertFalse(isHttpUrl(Uri.parse("ftp://host/path")))
        assertFalse(isHttpUrl(Uri.parse("http:///path")))
    }
}

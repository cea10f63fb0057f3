package co.ab180.airbridge

import android.os.Looper
import co.ab180.airbridge.stubs.StandInServer
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

const val APP = "shop"
const val TOKEN = "token-1"

/** Runs the main looper until [condition] holds, for at most ten seconds. */
fun waitUntil(condition: () -> Boolean) {
    // The ten-second limit makes a hung wait fail the test with "Timed out" instead of blocking
    // it.
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "Timed out" }
        // Idling the main looper runs the callbacks posted to it, and the sleep gives the
        // background threads time to move.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** Every event that the server has taken, with the request body that carried it. */
fun StandInServer.receivedEvents(): List<Pair<JSONObject, JSONObject>> = events.flatMap { text ->
    val body = JSONObject(text)
    // One body can carry several events, so several pairs may share the same body object.
    val list = body.getJSONArray("events")
    (0 until list.length()).map { body to list.getJSONObject(it) }
}

fun StandInServer.waitForEvents(count: Int): List<Pair<JSONObject, JSONObject>> {
    // This waits for at least count events and returns all of them, which can be more than count.
    waitUntil { receivedEvents().size >= count }
    return receivedEvents()
}

/**
 * What a callback form passes to onSuccess, checked to come on the main thread and to be followed
 * by onComplete.
 */
fun <T> callbackResult(call: (AirbridgeCallback<T>) -> Unit): T? {
    var received: T? = null
    val calls = mutableListOf<String>()
    call(object : AirbridgeCallback<T> {
        override fun onSuccess(result: T?) {
            received = result
            calls += "onSuccess on main: ${Looper.myLooper() == Looper.getMainLooper()}"
        }

        override fun onComplete() {
            calls += "onComplete"
        }
    })
    waitUntil { "onComplete" in calls }
    // This fails if onSuccess never came, came twice, came off the main thread, or came after
    // onComplete.
    check(calls == listOf("onSuccess on main: true", "onComplete")) { calls }
    return received
}

fun logged(text: String) = ShadowLog.getLogs().any { text in it.msg }

/*
 * startSession and endSession each record one event, store it and ask EventSender to post it. This
 * happens only while TrackingController reports tracking started; otherwise the session state
 * still changes but no event is stored. A second start, or an end without a session, is ignored.
 * logListener, startSession, endSession and close all hold the tracker's own monitor.
 */
package co.ab180.airbridge.internal

import co.ab180.airbridge.internal.data.db.EventStore
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.io.Closeable
import java.util.UUID

/**
 * A session runs from startSession to endSession; each is an event. The lines that the logger hands
 * [logListener] during a session go out with its end event.
 */
internal interface SessionTracker {
    val logListener: (String) -> Unit

    fun startSession()

    fun endSession()
}

internal class SessionTrackerImpl : SessionTracker, Closeable, KoinComponent {
    private val trackingController: TrackingController by inject()
    private val eventStore: EventStore by inject()
    private val eventSender: EventSender by inject()
    private val timeProvider: SdkTimeProvider by inject()

    private var sessionId: String? = null
    private var sessionStart = 0L
    private val logs = mutableListOf<String>()

    override val logListener: (String) -> Unit = { line ->
        synchronized(this) {
            // Lines are collected only while a session is open; at other times they are dropped.
            if (sessionId != null) logs.add(line)
        }
    }

    @Synchronized
    override fun startSession() {
        if (sessionId != null) return

        sessionId = UUID.randomUUID().toString()
        sessionStart = timeProvider.currentTimeMillis()
        record("session_start", emptyMap())
    }

    @Synchronized
    override fun endSession() {
        if (sessionId == null) return

        // Duration is measured from sessionStart, e.g. a start at 1000 ms and an end at 4500 ms
        // give 3500.
        record("session_end", mapOf(
            "duration" to timeProvider.currentTimeMillis() - sessionStart,
            "logs" to logs.toList()
        ))
        // Cleared only after record, so the end event carries this session's lines.
        sessionId = null
        logs.clear()
    }

    @Synchronized
    override fun close() {
        sessionId = null
        logs.clear()
    }

    private fun record(category: String, data: Map<String, Any>) {
        if (!trackingController.isStarted) return

        // data adds keys beside category, sessionId and timestamp; JSONObject stores the logs list
        // as a JSON array.
        val event = mapOf(
            "category" to category,
            "sessionId" to sessionId,
            "timestamp" to timeProvider.currentTimeMillis()
        ) + data
        eventStore.add(JSONObject(event).toString())
        eventSender.send()
    }
}

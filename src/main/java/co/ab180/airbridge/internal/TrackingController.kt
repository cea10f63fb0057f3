package co.ab180.airbridge.internal

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.io.Closeable
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Whether tracking is started; events are recorded only while it is.
 */
internal interface TrackingController {
    val isStarted: Boolean

    fun initialize()

    fun startTracking()
}

internal class TrackingControllerImpl : TrackingController, Closeable, KoinComponent {
    private val eventSender: EventSender by inject()
    private val initialized = AtomicBoolean(false)
    private val started = AtomicBoolean(false)

    override val isStarted: Boolean
        get() = started.get()

    // Once per controller: sends the events that an earlier run left in the store.
    override fun initialize() {
        // getAndSet checks and marks in one step, so two threads cannot both send.
        if (initialized.getAndSet(true)) return

        eventSender.send()
    }

    override fun startTracking() {
        // Initializes as well, so the stored events go out even where initialize was not called.
        initialize()
        started.set(true)
    }

    override fun close() {
        // After close isStarted is false and nothing more is recorded; initialized stays set.
        started.set(false)
    }
}

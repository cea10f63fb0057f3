package co.ab180.airbridge.internal

import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The SDK's log. A line at or above the set level goes to android.util.Log and to each listener.
 */
internal class Logger private constructor() {
    @Volatile
    private var level = Log.INFO
    /**
     * Copy-on-write lets log iterate while another thread adds or removes a listener.
     */
    private val listeners = CopyOnWriteArrayList<(String) -> Unit>()

    fun setLevel(level: Int) {
        this.level = level
    }

    fun log(message: String, priority: Int = Log.INFO) {
        // Priorities are android.util.Log's: with level INFO (4), a DEBUG (3) line is dropped.
        if (priority < level) return

        Log.println(priority, TAG, message)
        listeners.forEach { it(message) }
    }

    fun addListener(listener: (String) -> Unit) {
        listeners.add(listener)
    }

    /**
     * Removes by equality, so the same lambda instance that was added must be passed.
     */
    fun removeListener(listener: (String) -> Unit) {
        listeners.remove(listener)
    }

    companion object {
        private const val TAG = "Airbridge"

        val instance = Logger()
    }
}

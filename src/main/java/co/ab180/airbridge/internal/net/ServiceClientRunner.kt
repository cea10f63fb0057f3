package co.ab180.airbridge.internal.net

import co.ab180.airbridge.internal.network.service.ServiceClient

/**
 * Holds at most one live client at a time so close can cancel it from outside.
 */
internal class ServiceClientRunner<T>(private val factory: () -> ServiceClient<T>?) {
    private var client: ServiceClient<T>? = null

    // Closes any previous client, then runs a fresh one and closes it when done
    suspend fun request(): T? {
        // An earlier client still set is closed before starting another.
        client?.close()

        return factory().run {
            client = this

            if (this == null) {
                client = null
                return null
            }

            // use closes the client even when execute throws; the field is cleared only on
            // success.
            use { it.execute() }.also {
                client = null
            }
        }
    }

    fun close() {
        client?.close()
        client = null
    }
}

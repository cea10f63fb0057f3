package co.ab180.airbridge

/**
 * Receives a result on the main thread; onSuccess may receive null where there is no value, and
 * onComplete always follows it.
 */
interface AirbridgeCallback<T> {
    fun onSuccess(result: T?)

    /**
     * Called after onSuccess, whether or not a value came.
     */
    fun onComplete()
}

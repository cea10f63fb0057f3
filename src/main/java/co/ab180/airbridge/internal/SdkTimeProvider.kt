package co.ab180.airbridge.internal

/**
 * The time, in milliseconds since the epoch, that sessions and events carry.
 */
internal interface SdkTimeProvider {
    fun currentTimeMillis(): Long
}

/**
 * The system clock; it can jump when the device's time is changed.
 */
internal class SdkTimeProviderImpl : SdkTimeProvider {
    override fun currentTimeMillis(): Long = System.currentTimeMillis()
}

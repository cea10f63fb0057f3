/*
 * An advertising id and whether the user limits ad tracking.
 */
package co.ab180.airbridge

data class AdvertisingIdInfo(
    val id: String,
    val isLimitAdTrackingEnabled: Boolean
)

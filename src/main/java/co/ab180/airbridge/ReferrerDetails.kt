package co.ab180.airbridge

/**
 * An install referrer as its store reports it; the times are the store's own.
 */
data class ReferrerDetails(
    val installReferrer: String,
    val referrerClickTime: Long,
    val installBeginTime: Long
)

/*
 * Three integer version parts; data-class equality compares all three.
 */
package co.ab180.airbridge.internal.net

internal data class SemanticVersion(
    val major: Int,
    val minor: Int,
    val patch: Int
)

/*
 * Property reference for SemanticVersion.patch that casts its receiver, so any other receiver type
 * throws ClassCastException.
 */
package co.ab180.airbridge.internal.net

import kotlin.jvm.internal.PropertyReference1Impl

private object VersionPatchProperty : PropertyReference1Impl(SemanticVersion::class.java, "patch", "getPatch()I", 0) {
    override operator fun get(receiver: Any?): Any? {
        return (receiver as SemanticVersion).patch
    }
}

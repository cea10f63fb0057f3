/*
 * Property reference for SemanticVersion.major that casts its receiver, so any other receiver type
 * throws ClassCastException.
 */
package co.ab180.airbridge.internal.net

import kotlin.jvm.internal.PropertyReference1Impl

private object VersionMajorProperty : PropertyReference1Impl(SemanticVersion::class.java, "major", "getMajor()I", 0) {
    override operator fun get(receiver: Any?): Any? {
        return (receiver as SemanticVersion).major
    }
}

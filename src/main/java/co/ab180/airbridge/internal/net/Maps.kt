/*
 * Returns a map holding only the entries whose key is K and whose value is V.
 */
package co.ab180.airbridge.internal.net

inline fun <reified K, reified V> Map<*, *>.filterIsInstance(): Map<K, V> {
    return filter { it.key is K && it.value is V } as Map<K, V>
}

package co.ab180.airbridge.internal.signature

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Keeps the SDK's signature secret; with one, each request carries its id and an HMAC-SHA256 of the
 * request's body, in hex.
 */
internal class SignatureConfigurator private constructor() {
    /**
     * The pair is swapped as a whole and is volatile, so sign on another thread sees either the
     * old id and key or the new ones, never a mix.
     */
    @Volatile
    private var secret: Pair<String, String>? = null

    fun configure(secretId: String, secretKey: String) {
        secret = secretId to secretKey
    }

    fun sign(body: String): Map<String, String> {
        // With no secret configured, no headers are added and the request goes out unsigned.
        val (secretId, secretKey) = secret ?: return emptyMap()
        // A new Mac for each call keeps concurrent sign calls apart.
        val mac = Mac.getInstance(ALGORITHM)
        mac.init(SecretKeySpec(secretKey.toByteArray(), ALGORITHM))
        // Two hex digits per byte: the 32-byte MAC becomes 64 characters, and byte -1 becomes
        // "ff".
        val signature = mac.doFinal(body.toByteArray()).joinToString("") { "%02x".format(it) }
        return mapOf(HEADER_SIGNATURE_ID to secretId, HEADER_SIGNATURE to signature)
    }

    companion object {
        private const val ALGORITHM = "HmacSHA256"
        const val HEADER_SIGNATURE_ID = "X-SDK-Signature-Id"
        const val HEADER_SIGNATURE = "X-SDK-Signature"

        val instance = SignatureConfigurator()
    }
}

package co.ab180.airbridge

import android.util.Log

/**
 * The settings an app gives to init. [serverUrl] is where the SDK's requests go, such as
 * "http://127.0.0.1:8080"; [logLevel] is an android.util.Log priority. Requests are signed when
 * both [secretId] and [secretKey] are given.
 */
class AirbridgeConfig(
    val name: String,
    val token: String,
    val serverUrl: String,
    val logLevel: Int = Log.INFO,
    val isSdkEnabled: Boolean = true,
    val isAutoStartTrackingEnabled: Boolean = true,
    val isResetEventBufferEnabled: Boolean = false,
    val secretId: String = "",
    val secretKey: String = "",
    val customDomains: List<String> = emptyList(),
    val lifecycleIntegration: AirbridgeLifecycleIntegration? = null
) {
    /**
     * True only when both secrets are non-empty; one given without the other leaves requests
     * unsigned.
     */
    val isSDKSignatureSecretEnabled: Boolean
        get() = secretId.isNotEmpty() && secretKey.isNotEmpty()
}

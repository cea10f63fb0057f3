package co.ab180.airbridge

/**
 * An app's own lifecycle integration, set in AirbridgeConfig and reported back by
 * AirbridgeInstance.lifecycleIntegration.
 */
interface AirbridgeLifecycleIntegration

package co.ab180.airbridge.internal

/**
 * Registered in the SDK's module; it has no members yet.
 */
internal interface BaseBridge

/**
 * The module's binding for BaseBridge; it holds no state.
 */
internal class BaseBridgeImpl : BaseBridge

package co.ab180.airbridge.internal.provider

/**
 * Holds the custom domains of the SDK's config.
 */
internal class CustomDomainsProvider(val customDomains: List<String>)

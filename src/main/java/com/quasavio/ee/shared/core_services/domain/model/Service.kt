/*
 * Describes one available service by its type, display keys, optional badge keys and link, and an
 * integration flag.
 */
package com.quasavio.ee.shared.core_services.domain.model

/**
 * Data class equality covers all eight fields, while hasService matches on type alone.
 */
data class Service(
    val type: ServiceType,
    val nameShortKey: String,
    val nameLongKey: String,
    val badgeShortKey: String?,
    val badgeLongKey: String?,
    val iconKey: String,
    val externalUrl: String?,
    val isIntegrationEnabled: Boolean,
)

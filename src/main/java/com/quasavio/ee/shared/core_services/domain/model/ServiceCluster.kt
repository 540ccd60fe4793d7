package com.quasavio.ee.shared.core_services.domain.model

import com.quasavio.ee.shared.core.domain.model.LatLng

/**
 * Represents a cluster of services with a service type.
 */
data class ServiceCluster(
    val type: ServiceType,
    val location: LatLng
)

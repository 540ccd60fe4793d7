package com.quasavio.ee.shared.core_services.domain.model

import com.quasavio.ee.shared.core.domain.model.LatLng
import com.quasavio.ee.shared.core.domain.model.Meters

/**
 * Parameters for fetching clustered services.
 */
data class ClusteredServicesParams(
    /**
     * The location to search around.
     */
    val location: LatLng,
    /**
     * The radius to search within. The unit is meters.
     */
    val radius: Meters = Meters(500),
)

/*
 * Serializable models for a services search result, where each service has an integer type and
 * coordinates.
 */
package com.quasavio.ee.shared.core_services.data.api

import kotlinx.serialization.Serializable

@Serializable
class ServicesSearchResultDTO(
    val services: List<ServiceDTO>? = null
) {

    @Serializable
    class ServiceDTO(val type: Int, val location: LocationDTO) {}

    @Serializable
    class LocationDTO(val lat: Double, val lng: Double) {

    }
}

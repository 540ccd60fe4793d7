/*
 * Adds extension mappers that turn search result DTOs into domain values.
 */
package com.quasavio.ee.shared.core_services.data.api

import com.quasavio.ee.shared.core.domain.model.LatLng
import com.quasavio.ee.shared.core_services.domain.model.ServiceType

val ServicesSearchResultDTO.ServiceDTO.serviceType: ServiceType?
    get() = when (this.type) {
        // Only type code 0 maps, to Scooters; any other code yields null.
        0 -> ServiceType.Scooters
        else -> null
    }

fun ServicesSearchResultDTO.LocationDTO.toLatLng() = LatLng(
    lat = this.lat,
    lng = this.lng
)

package com.quasavio.ee.shared.feature.location.domain.use_case

import com.quasavio.ee.shared.core.domain.model.LatLng
import com.quasavio.ee.shared.feature.location.domain.model.Route
import com.quasavio.ee.shared.feature.location.domain.repository.LocationRepository

/**
 * Domain use case that fetches a routed polyline between two coordinates.
 */
class GetRoute(private val repository: LocationRepository) {

    /**
     * Requests a route between [start] and [end] and converts the repository DTO into a domain model.
     */
    suspend operator fun invoke(start: LatLng, end: LatLng): Result<Route> {
        // Result.map is inline, so the return below exits invoke itself; repository failures pass
        // through unchanged.
        return repository.fetchGeoRoute(start, end).map { dto ->
            // Read the optional summary fields; both may be missing.
            val distance = dto.summary?.distance
            // Missing summary values stay null in Route instead of defaulting to zero.
            val duration = dto.summary?.duration
            // A response without a line payload is reported as a failure.
            val line = dto.line ?: return Result.failure(Exception())

            // Wrap the values in the domain-facing Route model.
            Route(distance, duration, line)
        }
    }
}

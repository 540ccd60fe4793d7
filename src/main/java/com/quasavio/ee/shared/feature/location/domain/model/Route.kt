package com.quasavio.ee.shared.feature.location.domain.model

/**
 * Domain representation of a calculated route.
 *
 * @property distance total distance of the route, if known.
 * @property duration total estimated travel time, if known.
 * @property line line describing the route shape.
 */
data class Route(
    val distance: Float?,
    val duration: Float?,
    val line: String,
)

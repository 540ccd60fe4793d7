package com.quasavio.ee.shared.feature.location.domain.model

/**
 * Container that bundles an [Address] with the state of whether the waypoint has already
 * been visited.
 *
 * @property address The underlying domain address.
 * @property visited Indicates if the waypoint was already visited.
 */
data class Waypoint(
    val address: Address,
    val visited: Boolean = false,
)

/*
 * Tells which pickup marker, destination marker and route line to show; all start hidden.
 */
package com.quasavio.ee.presentation.common.map

data class MapObjectsVisibility(
    val isPickupMarkerVisible: Boolean = false,
    val isDestinationMarkerVisible: Boolean = false,
    val isRoutePolylineVisible: Boolean = false
)

/*
 * Holds short trip summary fields; only carInfo is non-nullable, defaulting to empty.
 */
package com.quasavio.ee.shared.feature.trip.presentation

data class ActiveTripShortInfoUiState(
    val category: String? = null,
    val carInfo: String = "",
    val carPhotoUrl: String? = null,
    val eta: String? = null
)

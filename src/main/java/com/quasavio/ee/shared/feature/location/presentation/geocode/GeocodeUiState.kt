/*
 * Immutable snapshot of geocoding state: whether a lookup is pending, the requested coordinates
 * and the resolved address.
 */
package com.quasavio.ee.shared.feature.location.presentation.geocode

import com.quasavio.ee.shared.core.domain.model.LatLng
import com.quasavio.ee.shared.feature.location.domain.model.Address

data class GeocodeUiState(
    val loading: Boolean = false,
    val latLng: LatLng? = null,
    val address: Address? = null,
)

/*
 * Screen state while a driver is being requested. The photos and the name may be null, but the
 * location and the status text are required.
 */
package com.quasavio.ee.shared.trip.presentation.auto_search

import com.quasavio.ee.shared.core.domain.model.LatLng
import com.quasavio.ee.shared.core.util.UiText

data class RequestingUiState(
    val carPhotoUrl: String? = null,
    val driverPhotoUrl: String? = null,
    val driverName: String? = null,
    val driverLocation: LatLng,
    val statusText: UiText,
) : AutoSearchUiState

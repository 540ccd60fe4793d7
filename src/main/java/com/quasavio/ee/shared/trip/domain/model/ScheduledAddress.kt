/*
 * Address value with a street string, its LatLng and a placeId that may be null.
 */
package com.quasavio.ee.shared.trip.domain.model

import com.quasavio.ee.shared.core.domain.model.LatLng

data class ScheduledAddress(
    val street: String,
    val latLng: LatLng,
    val placeId: String?,
)

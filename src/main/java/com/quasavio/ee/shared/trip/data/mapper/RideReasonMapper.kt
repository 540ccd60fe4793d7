/*
 * Copies a ride reason's id and title from the API DTO into the domain model.
 */
package com.quasavio.ee.shared.trip.data.mapper

import com.quasavio.ee.shared.trip.data.api.dto.RideReasonDTO
import com.quasavio.ee.shared.trip.domain.model.RideReason

fun RideReasonDTO.toRideReason(): RideReason =
    RideReason(id = id, title = title)

/*
 * Pairs a booking status with its booking count and a click callback.
 */
package com.quasavio.ee.shared.car_sharing.presentation.home

import com.quasavio.ee.shared.car_sharing.domain.model.BookingStatus

data class CarSharingBookingGroupState(
    val status: BookingStatus,
    val count: Int,
    val onClicked: () -> Unit
)

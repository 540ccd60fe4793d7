/*
 * Carries one past trip's fields for a history list; every text field may be null.
 */
package com.quasavio.ee.shared.feature.trip.presentation

data class TripHistoryUiModel(
    val id: Long,
    val date: String?,
    val pickupAddress: String?,
    val dropAddress: String?,
    val vehicleSmallPhotoUrl: String?,
    val driverPhoneNumber: String?,
    val displayCallDriver: Boolean,
)

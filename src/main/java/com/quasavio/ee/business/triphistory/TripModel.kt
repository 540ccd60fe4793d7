/*
 * Carries one trip's display data: times, addresses, cost and payment as text, plus driver,
 * vehicle and rating details; driverId and isDriverFavorite have the same types as the arguments
 * of TripHistoryService.toggleDriverFavorite.
 */
package com.quasavio.ee.business.triphistory

data class TripModel(
    val id: Long,
    val dateTime: String?,
    val date: String?,
    val startTime: String?,
    val startAddress: String,
    val finishTime: String?,
    val finishAddress: String?,
    val mapPictureUrl: String?,
    val cost: String,
    val payment: String,
    val driverId: Long,
    val callDriverAllowed: Boolean,
    val driverName: String?,
    val driverPhoneNumber: String?,
    val driverPhotoUrl: String?,
    val isDriverFavorite: Boolean,
    val taxiCompanyTitle: String?,
    val vehicleInfo: String?,
    val vehicleSmallPhotoUrl: String?,
    val isRatingAllowed: Boolean,
    val rating: Int,
)

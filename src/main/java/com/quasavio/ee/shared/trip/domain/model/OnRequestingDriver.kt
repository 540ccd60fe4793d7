/*
 * TripEvent with trip, driver and car ids and the driver's LatLng; name and both photo URLs may be
 * null.
 */
package com.quasavio.ee.shared.trip.domain.model

import com.quasavio.ee.shared.core.domain.model.LatLng

data class OnRequestingDriver(
    val tripId: Long,
    val driverId: Long,
    val driverName: String?,
    val driverPhotoSmallUrl: String?,
    val driverLocation: LatLng,
    val carId: Long,
    val carPhotoSmallUrl: String?
) : TripEvent

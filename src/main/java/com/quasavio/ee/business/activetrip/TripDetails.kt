/*
 * Holds a snapshot of one trip: its id, state and minutes, plus driver, car, company, price,
 * currency, share link, comment, need type, tips and token fields. Apart from id, state and
 * minutes, every field is nullable, so consumers must handle any of them being absent. Equality
 * and copy come from the data class.
 */
package com.quasavio.ee.business.activetrip

import com.google.android.gms.maps.model.LatLng
import com.quasavio.ee.shared.core.domain.model.Currency
import com.quasavio.ee.shared.deal.domain.model.NeedType

data class TripDetails(
    val id: Long,
    val state: TripState,
    val minutes: Int,
    val driverPhotoSmallUrl: String?,
    val driverName: String?,
    val driverLanguages: List<Int>?,
    val driverPhoneNumber: String?,
    val driverLicenseNumber: String?,
    val driverLatLng: LatLng?,
    val isDriverFinishingOtherTasks: Boolean?,
    val carPhotoSmallUrl: String?,
    val carPhotoLargeUrl: String?,
    val carNumberPlate: String?,
    val carLicenseNumber: String?,
    val carDescription: String?,
    val taxiCompanyName: String?,
    val priceText: String?,
    val currency: Currency?,
    val shareLink: String?,
    val comment: String?,
    val needType: NeedType?,
    val tips: Float?,
    val tokensAmount: Float?
)

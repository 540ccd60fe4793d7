/*
 * Holds the display data for one past trip, combining preformatted nullable strings, localized
 * UiText titles, a tipping deadline and the screen's click and rating callbacks in one immutable
 * value.
 */
package com.quasavio.ee.shared.feature.trip.presentation

import com.quasavio.ee.shared.core.util.UiText
import kotlinx.datetime.LocalDateTime

/**
 * Each callback defaults to a no-op, so a model can be built before handlers are attached; because
 * data class equality covers every constructor property, two models holding distinct lambda
 * objects compare unequal even when their trip data matches.
 */
data class TripHistoryDetailsUiModel(
    val id: Long,
    val date: String?,
    val startTime: String?,
    val finishTime: String?,
    val pickupAddress: String?,
    val dropAddress: String?,
    val mapPictureUrl: String?,
    val categoryTitle: String?,
    val carIcon: String?,
    val vehicleInfo: String?,
    val driverId: Long?,
    val driverPhotoUrl: String?,
    val driverName: String?,
    val driverFavorite: Boolean,
    val driverPhoneNumber: String?,
    val displayCallDriver: Boolean,
    val priceTitle: UiText?,
    val price: String?,
    val currencyCode: String?,
    val paymentMethodIconKey: String?,
    val paymentMethodTitle: UiText?,
    val ratingAllowed: Boolean,
    val rating: Int,
    val tokensAmount: String?,
    val tippingAllowedUntil: LocalDateTime?,
    val tipsAmount: Float?,
    val onReceiptClick: () -> Unit = {},
    val onCallClick: () -> Unit = {},
    val onFavoriteClick: () -> Unit = {},
    val onRate: (Int) -> Unit = {},
)

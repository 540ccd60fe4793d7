/*
 * Carries an unrated trip's fare, payment and driver details; every field but tripId and
 * isTippingAvailable is nullable.
 */
package com.quasavio.ee.business.home

data class UnratedTripInfo(
    val tripId: Long,
    val price: Float?,
    val currencyCode: String?,
    val isTippingAvailable: Boolean,
    val paymentMethodId: Int?,
    val driverId: Long?,
    val driverName: String?,
    val driverPhotoUrl: String?,
    val driverFavorite: Boolean?,
    val driverPhoneNumber: String?,
    val tokensAmount: Float?,
)

/*
 * Holds one car class offer as an immutable value: queue and price hash, display texts,
 * availability flags, arrival estimates, fare strings and a nested CarClassPrice.
 */
package com.quasavio.ee.business.home

/**
 * expanded defaults to false; data-class equality includes it and selected.
 */
data class CarClassInfo(
    val id: Long,
    val flag: String?,
    val queueId: Long,
    val fixPriceHash: String?,
    val position: Int,
    val isDeal: Boolean,
    val isDelivery: Boolean,
    val isDisabledByNoDestination: Boolean,
    val selected: Boolean,
    val iconBgColor: Int,
    val title: String,
    val description: String,
    val isBusy: Boolean,
    val isRequestable: Boolean,
    val price: CarClassPrice,
    val eta: Int?,
    val averageEta: Int?,
    val startFare: String?,
    val kmFare: String?,
    val timeFare: String?,
    val waitingFare: String?,
    val additionalFee: String?,
    val minimumFare: String?,
    val expanded: Boolean = false
)

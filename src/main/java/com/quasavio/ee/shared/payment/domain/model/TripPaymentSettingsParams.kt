/*
 * Pairs a location with a local scheduled time, which may be null.
 */
package com.quasavio.ee.shared.payment.domain.model

import com.quasavio.ee.shared.core.domain.model.LatLng

import kotlinx.datetime.LocalDateTime

data class TripPaymentSettingsParams(
    val latLng: LatLng,
    val scheduledAt: LocalDateTime?,
)

/*
 * Trip history row in which every field except id and currency is nullable, so consumers must
 * handle a missing date, address, payment method, price or tokens.
 */
package com.quasavio.ee.shared.feature.trip.domain.model

import com.quasavio.ee.shared.payment.domain.model.PaymentMethodTypeId
import kotlinx.datetime.LocalDateTime

data class TripHistoryItem(
    val id: Long,
    val date: LocalDateTime?,
    val destinationAddress: String?,
    val categoryFlag: String?,
    val paymentMethod: PaymentMethodTypeId?,
    val price: Float?,
    val currency: String,
    val tokensAmount: Float?
)

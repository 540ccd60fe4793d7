/*
 * Paid-cancellation terms of a trip, returned by TripApi.paidCancelInfo.
 */
package com.quasavio.ee.shared.feature.trip.data.api

import com.quasavio.ee.shared.core.data.api.CurrencyDTO
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * All fields default to null, so absent keys still decode.
 */
@Serializable
class PaidCancelInfoDTO(
    @SerialName("is_paid") val isPaid: Boolean? = null,
    val price: Float? = null,
    val currency: CurrencyDTO? = null,
)

/*
 * Decodes a payment state JSON object in which only payment_state is required.
 */
package com.quasavio.ee.shared.payment.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * card_id and processing_error default to null, so either key may be omitted.
 */
@Serializable
class MerchantPaymentStateDTO(
    @SerialName("payment_state")
    val paymentState: String,
    @SerialName("card_id")
    val cardId: Long? = null,
    @SerialName("processing_error")
    val processingError: EveryPayErrorDTO? = null
)

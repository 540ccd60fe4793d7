/*
 * Save-card response; both fields default to null, so the JSON may omit payment_state or
 * processing_errors.
 */
package com.quasavio.ee.shared.payment.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal class MerchantSaveCardResponseDTO(
    @SerialName("payment_state") val paymentState: String? = null,
    @SerialName("processing_errors") val processingErrors: List<EveryPayErrorDTO>? = null
)

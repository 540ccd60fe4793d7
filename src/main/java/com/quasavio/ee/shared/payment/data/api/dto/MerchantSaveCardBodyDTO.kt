/*
 * Serializable request body for saving a card with a merchant, mapping credentials, payment
 * reference, nested card details, consent flag and timestamp to snake_case JSON keys.
 */
package com.quasavio.ee.shared.payment.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal class MerchantSaveCardBodyDTO(
    @SerialName("api_username") val apiUsername: String,
    @SerialName("mobile_access_token") val token: String,
    @SerialName("payment_reference") val paymentReference: String,
    @SerialName("cc_details") val ccDetails: CcDetails,
    @SerialName("token_consented") val tokenConsented: Boolean,
    @SerialName("timestamp") val timestamp: String,
) {

    /**
     * Card fields go under cc_details; expiry month and year are strings, so callers must format
     * them.
     */
    @Serializable
    class CcDetails(
        @SerialName("cc_number") val ccNumber: String,
        @SerialName("month") val month: String,
        @SerialName("year") val year: String,
        @SerialName("holder_name") val holderName: String,
        @SerialName("cvc") val cvc: String
    )
}

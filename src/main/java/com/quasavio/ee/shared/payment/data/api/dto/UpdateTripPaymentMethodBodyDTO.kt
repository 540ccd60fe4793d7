package com.quasavio.ee.shared.payment.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Used when updating the trip payment method. Contains info about the target payment method
 * and relevant details.
 */
@Serializable
class UpdateTripPaymentMethodBodyDTO(
    @SerialName("payment_method")
    val paymentMethod: String,
    @SerialName("contract_company_id")
    val contractCompanyId: Long? = null,
    @SerialName("contract_group_id")
    val contractGroupId: Long? = null,
    @SerialName("credit_card")
    val creditCard: CreditCard? = null,
) {

    /**
     * Sent as the "credit_card" object; neither field has a default, so decoding fails if
     * "card_id" or "last_four_digits" is missing.
     */
    @Serializable
    class CreditCard(
        @SerialName("card_id")
        val cardId: Long,
        @SerialName("last_four_digits")
        val lastFourDigits: String,
    )
}

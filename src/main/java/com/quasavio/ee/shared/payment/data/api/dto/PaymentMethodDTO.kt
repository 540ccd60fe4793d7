/*
 * Describes one payment method decoded with kotlinx.serialization, mapping snake_case JSON keys to
 * properties. The typeId, flag and filter keys must be present, while the other fields fall back
 * to null when absent. Companion constants list known values for typeId, flag and the filter's
 * paymentMethod.
 */
package com.quasavio.ee.shared.payment.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class PaymentMethodDTO(
    @SerialName("type_id") val typeId: Int,
    @SerialName("title") val title: String? = null,
    @SerialName("flag") val flag: String,
    @SerialName("filter") val filter: Filter,
    @SerialName("provider") val provider: String? = null,
    @SerialName("selected") val selected: Boolean? = null,
    @SerialName("is_allowed") val isAllowed: Boolean? = null
) {
    /**
     * Only paymentMethod is required; the contract ids and card details default to null when
     * missing.
     */
    @Serializable
    class Filter(
        @SerialName("payment_method") val paymentMethod: String,
        @SerialName("contract_company_id") val contractCompanyId: Long? = null,
        @SerialName("contract_group_id") val contractGroupId: Long? = null,
        @SerialName("credit_card") val creditCard: CreditCardFilter? = null
    )

    /**
     * Both keys are required, so decoding fails if either is absent; a String keeps leading zeros
     * like "0042".
     */
    @Serializable
    class CreditCardFilter(
        @SerialName("card_id") val cardId: Long,
        @SerialName("last_four_digits") val lastFourDigits: String
    )

    /**
     * Numeric type ids run from 0 to 4, each paired with a flag string below.
     */
    companion object {
        const val TYPE_CASH: Int = 0
        const val TYPE_CARD_TERMINAL: Int = 1
        const val TYPE_CREDIT_CARD: Int = 2
        const val TYPE_CONTRACT: Int = 3
        const val TYPE_MOBILE: Int = 4

        const val FLAG_CASH: String = "CASH"
        const val FLAG_CARD_TERMINAL: String = "CARD_TERMINAL"
        const val FLAG_CREDIT_CARD: String = "EVERYPAY"
        const val FLAG_CONTRACT: String = "CONTRACT"
        const val FLAG_MOBILE: String = "MOBILE"

        /**
         * Lowercase values for Filter.paymentMethod, defined here only for cash and credit card.
         */
        const val FILTER_CASH: String = "cash"
        const val FILTER_CREDIT_CARD: String = "credit_card"
    }
}

/*
 * Maps the payment settings JSON onto nullable fields through kotlinx.serialization, so absent
 * keys decode as null.
 */
package com.quasavio.ee.shared.payment.data.api.dto

import com.quasavio.ee.shared.core.data.api.CurrencyDTO
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so an empty JSON object still decodes.
 */
@Serializable
class PaymentSettingsDTO(
    @SerialName("payment_methods")
    val methods: List<PaymentMethodDTO>? = null,
    @SerialName("payment_methods_extra")
    val extra: List<Extra>? = null,
    @SerialName("payment_methods_settings")
    val settings: Settings? = null
) {

    @Serializable
    class Settings(
        @SerialName("is_allow_use_credit_card")
        val isAllowUseCreditCard: Boolean? = null,
        val currency: CurrencyDTO? = null
    )

    /**
     * Element type of the payment_methods_extra list.
     */
    @Serializable
    class Extra(
        val balance: Float? = null,
        val currency: CurrencyDTO? = null
    )

}

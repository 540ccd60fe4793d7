/*
 * Serializable body pairing a nullable card number with a nested favourite-payment options object.
 */
package com.quasavio.ee.shared.payment.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class UpdateFavoritePaymentMethodBodyDTO(
    val cardNumber: String?,
    val options: Options
) {
    /**
     * Options serializes under the keys favouritePaymentMethod and favouriteContractCompanyId; the
     * company id may be null.
     */
    @Serializable
    class Options(
        @SerialName("favouritePaymentMethod")
        val method: String,
        @SerialName("favouriteContractCompanyId")
        val contractCompanyId: Long?
    )
}

/*
 * A serializable agreement record in which only id is required. Every other field defaults to
 * null, so payloads that leave them out still decode. The three flags map to snake_case JSON keys.
 */
package com.quasavio.ee.shared.account.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public class AgreementDTO(
    public val id: Long,
    public val title: String? = null,
    public val content: String? = null,
    public val version: String? = null,
    @SerialName(value = "is_token_agreement")
    public val isTokenAgreement: Boolean? = null,
    @SerialName(value = "is_delivery_agreement")
    public val isDeliveryAgreement: Boolean? = null,
    @SerialName(value = "restrict_access_if_not_accepted")
    public val restrictAccessIfNotAccepted: Boolean? = null,
) {
    public companion object {
        /**
         * A compile-time Int constant, inlined wherever it is referenced.
         */
        public const val TYPE_US_TOKEN_MARKETPLACE: Int = 6
    }
}

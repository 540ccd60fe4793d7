/*
 * Serializable request body that sends a promo code under the key "code".
 */
package com.quasavio.ee.shared.promo.data.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class PromoCodeBodyDTO(
    @SerialName("code")
    val code: String
)

/*
 * Serializes to a JSON object with one field, order_id, holding the Long orderId.
 */
package com.quasavio.ee.shared.us_token.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class MarketplaceCreateChatBodyDTO(
    @SerialName("order_id")
    val orderId: Long
)

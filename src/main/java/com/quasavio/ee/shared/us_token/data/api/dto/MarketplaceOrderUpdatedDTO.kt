/*
 * Serializable change to a single marketplace order keyed by order_id, with an optional fields
 * block holding a new amount.
 */
package com.quasavio.ee.shared.us_token.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class MarketplaceOrderUpdatedDTO(
    val operation: String,
    @SerialName("order_id") val orderId: Long,
    val fields: Fields? = null,
) {
    @Serializable
    class Fields(
        val amount: Float? = null
    )

    /**
     * Known operation strings.
     */
    companion object {
        const val OP_UPDATE = "update"
        const val OP_DELETE = "delete"
    }
}

/*
 * A serializable marketplace order in which the JSON keys my_order and currency map to myOrder and
 * currencyCode, and optional fields left out of the input default to null.
 */
package com.quasavio.ee.shared.us_token.data.api.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class MarketplaceOrderDTO(
    val id: Long,
    val type: Int,
    val price: Float,
    val amount: Float? = null,
    @SerialName("my_order")
    val myOrder: Boolean? = null,
    @SerialName("currency")
    val currencyCode: String? = null,
) {
    /**
     * Values to compare against type when telling buy orders from sell orders.
     */
    companion object {
        const val TYPE_BUY = 0
        const val TYPE_SELL = 1
    }
}

/*
 * A serializable order body with an integer type code, a price and an optional amount.
 */
package com.quasavio.ee.shared.us_token.data.api.dto

import kotlinx.serialization.Serializable

@Serializable
class MarketplaceOrderBodyDTO(
    val type: Int,
    val price: Float,
    val amount: Float?,
)

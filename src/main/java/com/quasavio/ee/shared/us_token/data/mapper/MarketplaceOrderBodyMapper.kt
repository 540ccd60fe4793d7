/*
 * Turns a domain order into the request body sent to the API.
 */
package com.quasavio.ee.shared.us_token.data.mapper

import com.quasavio.ee.shared.us_token.data.api.dto.MarketplaceOrderBodyDTO
import com.quasavio.ee.shared.us_token.domain.model.marketplace.MarketplaceOrder

/**
 * When isAnyAmount is set, the amount is sent as null. This mirrors toOrder, which reads a null
 * amount as any amount.
 */
internal fun MarketplaceOrder.toOrderBodyDTO() =
    MarketplaceOrderBodyDTO(
        type = type.toApiValue(),
        price = unitPrice,
        amount = if (isAnyAmount) null else tokensAmount,
    )

/*
 * Translates the API's integer order type to and from the MarketplaceOrderType enum.
 */
package com.quasavio.ee.shared.us_token.data.mapper

import com.quasavio.ee.shared.us_token.data.api.dto.MarketplaceOrderDTO
import com.quasavio.ee.shared.us_token.domain.model.marketplace.MarketplaceOrderType

/**
 * Only TYPE_BUY maps to BUY; any other integer, unknown ones included, is read as SELL.
 */
fun Int.toMarketplaceOrderType(): MarketplaceOrderType =
    if (this == MarketplaceOrderDTO.TYPE_BUY) MarketplaceOrderType.BUY else MarketplaceOrderType.SELL

/**
 * The when is exhaustive over the enum, so a new enum value fails to compile until it gets an API
 * value.
 */
fun MarketplaceOrderType.toApiValue(): Int =
    when (this) {
        MarketplaceOrderType.BUY -> MarketplaceOrderDTO.TYPE_BUY
        MarketplaceOrderType.SELL -> MarketplaceOrderDTO.TYPE_SELL
    }

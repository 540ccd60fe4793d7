package com.quasavio.ee.shared.us_token.data.mapper

import com.quasavio.ee.shared.us_token.domain.model.marketplace.MarketplaceOrderType

/**
 * Any value other than 0 maps to SELL, including unknown codes.
 */
fun Int.toMarketplaceOrderType(): MarketplaceOrderType =
    if (this == 0) MarketplaceOrderType.BUY else MarketplaceOrderType.SELL

fun MarketplaceOrderType.toApiValue(): Int =
    when (this) {
        MarketplaceOrderType.BUY -> 0
        MarketplaceOrderType.SELL -> 1
    }

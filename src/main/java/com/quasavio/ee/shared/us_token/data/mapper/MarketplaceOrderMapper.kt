/*
 * Converts an order received from the API into the domain MarketplaceOrder.
 */
package com.quasavio.ee.shared.us_token.data.mapper

import com.quasavio.ee.shared.core.domain.model.Currency
import com.quasavio.ee.shared.us_token.data.api.dto.MarketplaceOrderDTO
import com.quasavio.ee.shared.us_token.domain.model.marketplace.MarketplaceOrder

/**
 * A null amount gives tokensAmount 0f with isAnyAmount true. A currency code that forCodeOrNull
 * cannot resolve, or a missing one, falls back to Currency.none. A missing myOrder means not mine.
 */
internal fun MarketplaceOrderDTO.toOrder() =
    MarketplaceOrder(
        id = id,
        type = type.toMarketplaceOrderType(),
        tokensAmount = amount ?: 0f,
        unitPrice = price,
        currency = currencyCode?.let { Currency.forCodeOrNull(it) } ?: Currency.none,
        isAnyAmount = amount == null,
        isMine = myOrder ?: false,
    )

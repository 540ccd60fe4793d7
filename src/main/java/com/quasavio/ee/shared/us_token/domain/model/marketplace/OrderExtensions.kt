/*
 * Only BUY orders allow any amount; the list helpers count BUY and SELL orders separately.
 */
package com.quasavio.ee.shared.us_token.domain.model.marketplace

fun MarketplaceOrderType.isAnyAmountSupported() = this == MarketplaceOrderType.BUY

fun List<MarketplaceOrder>.buyOrdersCount() = count { it.type == MarketplaceOrderType.BUY }

fun List<MarketplaceOrder>.sellOrdersCount() = count { it.type == MarketplaceOrderType.SELL }

/*
 * Lists the two directions a marketplace order can take: buying or selling.
 */
package com.quasavio.ee.shared.us_token.domain.model.marketplace

enum class MarketplaceOrderType {
    BUY, SELL
}

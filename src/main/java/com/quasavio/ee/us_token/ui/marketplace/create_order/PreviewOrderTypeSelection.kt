/*
 * Supplies an order-type callback that accepts any MarketplaceOrderType and ignores it, returning
 * Unit.
 */
package com.quasavio.ee.us_token.ui.marketplace.create_order

import com.quasavio.ee.shared.us_token.domain.model.marketplace.MarketplaceOrderType

private object PreviewOrderTypeSelection : (MarketplaceOrderType) -> Unit {
    override fun invoke(type: MarketplaceOrderType) = Unit
}

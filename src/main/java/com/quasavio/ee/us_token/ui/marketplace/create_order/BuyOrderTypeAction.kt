/*
 * Wraps a selection callback as a no-argument action that always reports the BUY order type.
 */
package com.quasavio.ee.us_token.ui.marketplace.create_order

import com.quasavio.ee.shared.us_token.domain.model.marketplace.MarketplaceOrderType

private class BuyOrderTypeAction(
    private val onSelected: (MarketplaceOrderType) -> Unit
) : () -> Unit {
    override fun invoke() {
        onSelected(MarketplaceOrderType.BUY)
    }
}

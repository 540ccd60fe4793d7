/*
 * Builds an ask-contacts analytics event from a marketplace order and hands it to the analytics
 * sender. The order type is sent as its lowercased enum name, together with the caller's optional
 * total token amount.
 */
package com.quasavio.ee.shared.us_token.domain.use_case.marketplace

import com.quasavio.ee.shared.core_analytics.AnalyticsSender
import com.quasavio.ee.shared.us_token.domain.model.marketplace.MarketplaceOrder
import com.quasavio.ee.shared.us_token_analytics.MarketplaceEvents

class MarketplaceAnalyticsUseCase(
    private val sender: AnalyticsSender,
) {

    fun sendAskContactsEvent(order: MarketplaceOrder, totalTokenAmount: Float?) {
        // For any-amount orders the token amount and the total price are sent as null. Otherwise
        // the total is the unit price times the token amount, for example 2.5 × 4 = 10.
        sender.sendEvent(
            MarketplaceEvents.AskContacts(
                orderType = order.type.name.lowercase(),
                orderTokenAmount = if (order.isAnyAmount) null else order.tokensAmount,
                isOrderTokenAnyAmount = order.isAnyAmount,
                orderUnitPrice = order.unitPrice,
                orderTotalPrice = if (order.isAnyAmount) null else order.unitPrice * order.tokensAmount,
                totalTokenAmount = totalTokenAmount,
            )
        )
    }
}

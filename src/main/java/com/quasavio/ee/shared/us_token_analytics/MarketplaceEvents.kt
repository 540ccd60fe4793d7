/*
 * Defines the marketplace contact-request analytics event, which packs order details into a
 * parameter map sent only to the CleverTap provider.
 */
package com.quasavio.ee.shared.us_token_analytics

import com.quasavio.ee.shared.core_analytics.AnalyticsEvent
import com.quasavio.ee.shared.core_analytics.AnalyticsProviderKind

object MarketplaceEvents {
    /**
     * The map is built with nullable values and then cast to non-null Any. The cast is unchecked
     * at runtime, so null amounts or totals stay in the map as null entries.
     */
    class AskContacts(
        orderType: String,
        orderTokenAmount: Float?,
        isOrderTokenAnyAmount: Boolean,
        orderUnitPrice: Float,
        orderTotalPrice: Float?,
        totalTokenAmount: Float?,
    ) :
        AnalyticsEvent(
            eventName = "marketplace_ask_contacts",
            params = mapOf<String, Any?>(
                "order_type" to orderType,
                "order_token_amount" to orderTokenAmount,
                "order_token_any_amount" to isOrderTokenAnyAmount,
                "order_unit_price" to orderUnitPrice,
                "order_total_price" to orderTotalPrice,
                "total_token_amount" to totalTokenAmount
            ) as Map<String, Any>,
            providers = listOf(AnalyticsProviderKind.ANALYTICS_CLEVERTAP)
        )
}

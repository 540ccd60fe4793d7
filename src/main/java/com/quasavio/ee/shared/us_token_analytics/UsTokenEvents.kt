/*
 * Defines analytics events for opening the token marketplace, toggling token collection and
 * opening the transfer screen. Each one passes its arguments to the base event as a parameter map
 * and sends it only to CleverTap.
 */
package com.quasavio.ee.shared.us_token_analytics

import com.quasavio.ee.shared.core_analytics.AnalyticsEvent
import com.quasavio.ee.shared.core_analytics.AnalyticsProviderKind

object UsTokenEvents {
    /**
     * Logs whether tokens are being collected and the current total. A null total stays in the map
     * because the cast to non-null values is unchecked.
     */
    class MarketplaceOpened(isCollecting: Boolean, totalAmount: Float?) :
        AnalyticsEvent(
            eventName = "marketplace_opened",
            params = mapOf<String, Any?>(
                "tokens_collection_status" to isCollecting,
                "total_token_amount" to totalAmount
            ) as Map<String, Any>,
            providers = listOf(AnalyticsProviderKind.ANALYTICS_CLEVERTAP)
        )


    class TokensToggled(isCollecting: Boolean, totalAmount: Float?) : AnalyticsEvent(
        eventName = "tokens_toggled",
        params = mapOf<String, Any?>(
            "tokens_collection_status" to isCollecting,
            "total_token_amount" to totalAmount
        ) as Map<String, Any>,
        providers = listOf(AnalyticsProviderKind.ANALYTICS_CLEVERTAP)
    )

    /**
     * Adds whether a transfer is allowed to the collection status and total.
     */
    class TokensTransferOpened(
        isCollecting: Boolean,
        totalAmount: Float?,
        isEligible: Boolean
    ) : AnalyticsEvent(
        eventName = "rider_ride-hailing_tokens_transfer_opened",
        params = mapOf<String, Any?>(
            "tokens_collection_status" to isCollecting,
            "total_token_amount" to totalAmount,
            "eligible_transfer" to isEligible
        ) as Map<String, Any>,
        providers = listOf(AnalyticsProviderKind.ANALYTICS_CLEVERTAP)
    )
}

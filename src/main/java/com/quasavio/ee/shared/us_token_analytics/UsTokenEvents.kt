package com.quasavio.ee.shared.us_token_analytics

import com.quasavio.ee.shared.core_analytics.AnalyticsEvent
import com.quasavio.ee.shared.core_analytics.AnalyticsProviderKind

/**
 * All three events go only to CleverTap and reuse the tokens_collection_status and
 * total_token_amount keys, so those names should stay identical across events.
 */
object UsTokenEvents {
    class MarketplaceOpened(isCollecting: Boolean, totalAmount: Float?) :
        AnalyticsEvent(
            name = "marketplace_opened",
            properties = mapOf(
                "tokens_collection_status" to isCollecting,
                "total_token_amount" to totalAmount
            ),
            providers = listOf(AnalyticsProviderKind.ANALYTICS_CLEVERTAP)
        )


    class TokensToggled(isCollecting: Boolean, totalAmount: Float?) : AnalyticsEvent(
        name = "tokens_toggled",
        properties = mapOf(
            "tokens_collection_status" to isCollecting,
            "total_token_amount" to totalAmount
        ),
        providers = listOf(AnalyticsProviderKind.ANALYTICS_CLEVERTAP)
    )

    /**
     * The name string is sent exactly as written, prefix and hyphen included.
     */
    class TokensTransferOpened(
        isCollecting: Boolean,
        totalAmount: Float?,
        isEligible: Boolean
    ) : AnalyticsEvent(
        name = "rider_ride-hailing_tokens_transfer_opened",
        properties = mapOf(
            "tokens_collection_status" to isCollecting,
            "total_token_amount" to totalAmount,
            "eligible_transfer" to isEligible
        ),
        providers = listOf(AnalyticsProviderKind.ANALYTICS_CLEVERTAP)
    )
}

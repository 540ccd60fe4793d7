/*
 * Turns token-related facts into analytics events. Each method builds one UsTokenEvents value from
 * its arguments and passes it straight to the sender, with no filtering and no state.
 */
package com.quasavio.ee.shared.us_token.domain.use_case

import com.quasavio.ee.shared.core_analytics.AnalyticsSender
import com.quasavio.ee.shared.us_token_analytics.UsTokenEvents

class UsTokenAnalyticsUseCase(
    private val sender: AnalyticsSender,
) {
    fun sendTokensToggledEvent(
        isCollecting: Boolean,
        totalAmount: Float?,
    ) {
        sender.sendEvent(UsTokenEvents.TokensToggled(isCollecting, totalAmount))
    }

    /**
     * isEligible is forwarded with the collecting flag and the nullable total, so a null total
     * reaches the event unchanged.
     */
    fun sendTokensTransferOpenedEvent(
        isCollecting: Boolean,
        totalAmount: Float?,
        isEligible: Boolean,
    ) {
        sender.sendEvent(
            UsTokenEvents.TokensTransferOpened(
                isCollecting,
                totalAmount,
                isEligible,
            ),
        )
    }

    fun sendMarketplaceOpenedEvent(isCollecting: Boolean, totalAmount: Float?) {
        sender.sendEvent(
            UsTokenEvents.MarketplaceOpened(
                isCollecting,
                totalAmount
            )
        )
    }
}

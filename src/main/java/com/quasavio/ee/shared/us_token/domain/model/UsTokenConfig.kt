/*
 * Bundles feature flags for limited mode, transfers, the billboard, price display and marketplace
 * contact captcha, together with the transfer minimum amounts for sender and recipient and the
 * interval before a code can be resent.
 */
package com.quasavio.ee.shared.us_token.domain.model

import kotlin.time.Duration

data class UsTokenConfig(
    val limitedVersion: Boolean,
    val transferEnabled: Boolean,
    val billboardEnabled: Boolean,
    val transferResendCodeInterval: Duration,
    val transferSenderMinimalAmount: Float,
    val transferRecipientMinimalAmount: Float,
    val showAverageTokenPrice: Boolean,
    val showPortfolioPrice: Boolean,
    val marketplaceContactsCaptchaRequired: Boolean
) {
    /**
     * Writes out all nine fields in the same form as the generated data-class toString; a Duration
     * prints in its own unit form, such as 30s.
     */
    override fun toString(): String =
        "UsTokenConfig(limitedVersion=$limitedVersion, transferEnabled=$transferEnabled" +
                ", billboardEnabled=$billboardEnabled, transferResendCodeInterval=$transferResendCodeInterval" +
                ", transferSenderMinimalAmount=$transferSenderMinimalAmount" +
                ", transferRecipientMinimalAmount=$transferRecipientMinimalAmount" +
                ", showAverageTokenPrice=$showAverageTokenPrice, showPortfolioPrice=$showPortfolioPrice" +
                ", marketplaceContactsCaptchaRequired=$marketplaceContactsCaptchaRequired)"
}

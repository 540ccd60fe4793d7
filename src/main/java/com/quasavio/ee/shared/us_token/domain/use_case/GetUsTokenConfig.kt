/*
 * Builds a UsTokenConfig by copying each us-token field of the current app settings into the
 * config field of matching meaning, without transforming any value.
 */
package com.quasavio.ee.shared.us_token.domain.use_case

import com.quasavio.ee.shared.core.domain.use_case.GetAppSettings
import com.quasavio.ee.shared.us_token.domain.model.UsTokenConfig

class GetUsTokenConfig(private val getAppSettings: GetAppSettings) {
    /**
     * Reads app settings once per call, so callers who want current values must invoke again
     * rather than keep an old config.
     */
    operator fun invoke(): UsTokenConfig = getAppSettings().let { appSettings ->
        UsTokenConfig(
            limitedVersion = appSettings.usTokenFeatureLimited,
            transferEnabled = appSettings.usTokenTransferEnabled,
            billboardEnabled = appSettings.usTokenBillboardEnabled,
            transferResendCodeInterval = appSettings.usTokenTransferResendCodeInterval,
            transferSenderMinimalAmount = appSettings.usTokenTransferSenderMinimalAmount,
            transferRecipientMinimalAmount = appSettings.usTokenTransferRecipientMinimalAmount,
            showAverageTokenPrice = appSettings.usTokenShowAverageTokenPrice,
            showPortfolioPrice = appSettings.usTokenShowPortfolioPrice,
            marketplaceContactsCaptchaRequired = appSettings.usTokenMarketplaceContactsCaptchaRequired,
        )
    }
}

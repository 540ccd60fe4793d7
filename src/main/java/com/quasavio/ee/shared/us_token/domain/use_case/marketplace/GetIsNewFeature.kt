/*
 * Reports whether the US token marketplace counts as a new feature: the feature and billboard
 * settings are both on and the repository says onboarding is not yet done.
 */
package com.quasavio.ee.shared.us_token.domain.use_case.marketplace

import com.quasavio.ee.shared.core.domain.use_case.GetAppSettings
import com.quasavio.ee.shared.us_token.domain.repository.MarketplaceRepository

class GetIsNewFeature(
    private val getAppSettings: GetAppSettings,
    private val marketplaceRepository: MarketplaceRepository,
) {

    operator fun invoke() = getAppSettings().let { settings ->
        settings.usTokenFeatureEnabled &&
            settings.usTokenBillboardEnabled &&
            !marketplaceRepository.isOnboardingDone()
    }

}

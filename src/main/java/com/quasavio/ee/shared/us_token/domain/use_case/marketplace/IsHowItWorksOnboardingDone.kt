/*
 * Reads from the marketplace repository, without suspending, whether the how-it-works onboarding
 * is done.
 */
package com.quasavio.ee.shared.us_token.domain.use_case.marketplace

import com.quasavio.ee.shared.us_token.domain.repository.MarketplaceRepository

class IsHowItWorksOnboardingDone(
    private val marketplaceRepository: MarketplaceRepository,
) {

    operator fun invoke(): Boolean {
        return marketplaceRepository.isHowItWorksOnboardingDone()
    }

}

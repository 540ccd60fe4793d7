/*
 * Marks the marketplace onboarding as finished by delegating straight to the repository and
 * passing its result back.
 */
package com.quasavio.ee.shared.us_token.domain.use_case.marketplace

import com.quasavio.ee.shared.us_token.domain.repository.MarketplaceRepository

class FinishOnboarding(
    private val marketplaceRepository: MarketplaceRepository
) {

    operator fun invoke() = marketplaceRepository.finishOnboarding()

}

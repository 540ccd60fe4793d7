/*
 * Returns the repository's Flow of onboarding-done flags unchanged, for callers to collect rather
 * than read once.
 */
package com.quasavio.ee.shared.us_token.domain.use_case.marketplace

import com.quasavio.ee.shared.us_token.domain.repository.MarketplaceRepository
import kotlinx.coroutines.flow.Flow

class IsOnboardingDoneFlow(
    private val marketplaceRepository: MarketplaceRepository,
) {

    operator fun invoke(): Flow<Boolean> {
        return marketplaceRepository.isOnboardingDoneFlow()
    }
}

/*
 * Passes through the repository's flow of whether the onboarding badge was shown; invoke must be
 * called by name.
 */
package com.quasavio.ee.shared.us_token.domain.use_case

import com.quasavio.ee.shared.us_token.domain.repository.UsTokenRepository
import kotlinx.coroutines.flow.Flow

class IsTokenOnboardingBadgeShownFlow(private val repository: UsTokenRepository) {

    fun invoke(): Flow<Boolean> = repository.isOnboardingBadgeShownFlow()
}

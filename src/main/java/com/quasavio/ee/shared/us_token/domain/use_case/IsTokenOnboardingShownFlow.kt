/*
 * Exposes the repository's onboarding-shown flag as a flow; being an operator, the instance itself
 * can be called.
 */
package com.quasavio.ee.shared.us_token.domain.use_case

import com.quasavio.ee.shared.us_token.domain.repository.UsTokenRepository
import kotlinx.coroutines.flow.Flow

class IsTokenOnboardingShownFlow(private val usTokenRepository: UsTokenRepository) {
    operator fun invoke() : Flow<Boolean> = usTokenRepository.isOnboardingShownFlow()
}

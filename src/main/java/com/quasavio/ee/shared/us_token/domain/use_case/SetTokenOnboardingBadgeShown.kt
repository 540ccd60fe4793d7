/*
 * Suspends while the repository marks the onboarding badge as shown, and returns that call's
 * result.
 */
package com.quasavio.ee.shared.us_token.domain.use_case

import com.quasavio.ee.shared.us_token.domain.repository.UsTokenRepository

class SetTokenOnboardingBadgeShown(private val repository: UsTokenRepository) {

    suspend operator fun invoke() = repository.setOnboardingBadgeShown()
}

/*
 * Passes whether the user registered straight to the repository's onboarding completion.
 */
package com.quasavio.ee.shared.us_token.domain.use_case

import com.quasavio.ee.shared.us_token.domain.repository.UsTokenRepository

class FinishTokenOnboarding(
    private val usTokenRepository: UsTokenRepository,
) {
    suspend operator fun invoke(registered: Boolean) = usTokenRepository.finishOnboarding(registered)
}

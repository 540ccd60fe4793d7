/*
 * Delegates marking the onboarding as shown to the repository and returns its result.
 */
package com.quasavio.ee.shared.us_token.domain.use_case

import com.quasavio.ee.shared.us_token.domain.repository.UsTokenRepository

class SetTokenOnboardingShown(private val repository: UsTokenRepository) {

    operator fun invoke() = repository.setOnboardingShown()
}

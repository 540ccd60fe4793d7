/*
 * Delegates marking the onboarding badge as closed to the repository and returns whatever that
 * call returns.
 */
package com.quasavio.ee.shared.us_token.domain.use_case

import com.quasavio.ee.shared.us_token.domain.repository.UsTokenRepository

class SetTokenOnboardingBadgeClosed(private val repository: UsTokenRepository) {

    operator fun invoke() = repository.setOnboardingBadgeClosed()
}

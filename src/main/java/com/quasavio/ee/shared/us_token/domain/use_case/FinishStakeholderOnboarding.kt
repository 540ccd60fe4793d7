/*
 * Marks stakeholder onboarding as finished by passing the call straight to the repository, with no
 * checks.
 */
package com.quasavio.ee.shared.us_token.domain.use_case

import com.quasavio.ee.shared.us_token.domain.repository.UsTokenRepository

class FinishStakeholderOnboarding(
    private val usTokenRepository: UsTokenRepository,
) {

    operator fun invoke() {
        usTokenRepository.finishStakeholderOnboarding()
    }

}

/*
 * Checks that the profile loaded by GetProfile has a first or last name, plus an email that is
 * non-blank and passes IsValidEmailUseCase. A failed profile load counts as not filled.
 */
package com.quasavio.ee.shared.account.domain.use_case

import com.quasavio.ee.shared.account.domain.model.Profile
import com.quasavio.ee.shared.core.domain.use_case.IsValidEmailUseCase

class IsProfileDataFilled(
    private val getProfile: GetProfile,
    private val isValidEmail: IsValidEmailUseCase,
) {
    suspend operator fun invoke(): Boolean {
        val profile: Profile = getProfile().getOrNull() ?: return false

        // One non-blank name is enough; a profile with only a last name passes.
        val hasName = !profile.firstName.isNullOrBlank() || !profile.lastName.isNullOrBlank()
        val hasValidEmail = !(profile.email.isNullOrBlank()) && isValidEmail(profile.email)
        return hasName && hasValidEmail
    }
}

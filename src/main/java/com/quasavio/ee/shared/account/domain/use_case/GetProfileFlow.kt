/*
 * Exposes the repository's profile flow without changing or reloading it; the element type allows
 * null values.
 */
package com.quasavio.ee.shared.account.domain.use_case

import com.quasavio.ee.shared.account.domain.model.Profile
import com.quasavio.ee.shared.account.domain.repository.AccountRepository
import kotlinx.coroutines.flow.Flow

class GetProfileFlow(
    private val repository: AccountRepository
) {
    operator fun invoke(): Flow<Profile?> {
        return repository.profileFlow()
    }
}

/*
 * Returns the token repository's config flow property directly, with no mapping or filtering.
 */
package com.quasavio.ee.shared.account.domain.use_case

import com.quasavio.ee.shared.core.domain.repository.TokenRepository
import kotlinx.coroutines.flow.Flow

class GetTokenConfigUseCase(
    private val repository: TokenRepository
) {
    operator fun invoke(): Flow<TokenRepository.Config> = repository.config
}

/*
 * Maps the token repository's state flow to whether a session is active, meaning tokens are
 * present and their refresh token has not expired. Consecutive equal values are dropped, so
 * collectors see only changes.
 */
package com.quasavio.ee.shared.account.domain.use_case

import com.quasavio.ee.shared.core.domain.repository.TokenRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * Reactively represents existence of an active session.
 */
class HasActiveSessionFlow(private val repository: TokenRepository) {
    operator fun invoke(): Flow<Boolean> = repository.tokenStateFlow.map { tokens ->
        tokens != null && !tokens.isRefreshExpired()
    }.distinctUntilChanged()
}

/*
 * Declares the holder of auth tokens: the current tokens as state, a session flag as a flow,
 * saving with null allowed, building tokens from raw strings, and a config with an optional ID
 * token scope.
 */
package com.quasavio.ee.shared.core.domain.repository

import com.quasavio.ee.shared.core.data.model.AuthTokens
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface TokenRepository {
    val tokenStateFlow: StateFlow<AuthTokens?>
    val config: StateFlow<Config>

    fun hasSession(): Flow<Boolean>
    fun tokens(): AuthTokens?
    fun save(tokens: AuthTokens?)
    fun setIdTokenScope(scope: String?)
    fun createTokens(access: String, refresh: String, id: String?): AuthTokens

    data class Config(
        val idToken: IdTokenConfig? = null,
    )

    data class IdTokenConfig(
        val scope: String,
    )
}

/*
 * Keeps the current session tokens in memory as a state flow and mirrors them to persistent
 * storage. Construction loads the stored pair, decodes each payload, and drops the session if the
 * refresh token has already expired. createTokens builds AuthTokens from raw strings, and save
 * then stores them. A separate config flow carries the optional id-token scope.
 */
package com.quasavio.ee.shared.core.data.repository

import com.quasavio.ee.shared.core.data.api.model.TokenPayloadDTO
import com.quasavio.ee.shared.core.data.model.AuthTokens
import com.quasavio.ee.shared.core.data.model.TokenPair
import com.quasavio.ee.shared.core.domain.repository.TokenRepository
import com.quasavio.ee.shared.core.domain.repository.TokenStorage
import com.quasavio.ee.shared.core.util.Base64Decoder
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.datetime.Clock
import kotlinx.serialization.json.Json

class TokenRepositoryImpl(
    private val storage: TokenStorage,
    private val json: Json,
    private val base64Decoder: Base64Decoder,
) : TokenRepository {
    private val _state: MutableStateFlow<AuthTokens?>
    private val _config = MutableStateFlow(TokenRepository.Config())

    override val tokenStateFlow: StateFlow<AuthTokens?>
        get() = _state
    override val config: StateFlow<TokenRepository.Config> = _config

    /**
     * The map runs only when the state emits, so a refresh token that expires while the state
     * stays the same leaves the last emitted value in place.
     */
    override fun hasSession(): Flow<Boolean> {
        return _state.map { tokens ->
            tokens != null && !tokens.isRefreshExpired()
        }
    }

    override fun tokens(): AuthTokens? = _state.value

    init {
        val storedTokens: TokenPair? = storage.tokens()
        val access = storedTokens?.access
        val refresh = storedTokens?.refresh
        val id = storedTokens?.id
        _state = MutableStateFlow<AuthTokens?>(
            if (!access.isNullOrBlank() && !refresh.isNullOrBlank()) {
                // The tokens are kept only if the refresh expiry is strictly after now. An expired
                // pair leaves the state null but stays in storage.
                createTokens(access, refresh, id).takeIf { aT ->
                    aT.refreshPayload.expiry > Clock.System.now().epochSeconds
                }
            } else null
        )
    }

    override fun save(tokens: AuthTokens?) {
        // A null argument clears both storage and state. The storage write runs inside update, and
        // update may run its block again if another update races it.
        _state.update { prev ->
            // delete or save
            if (tokens == null){
                storage.save(null)
            } else {
                storage.save(TokenPair(
                    access = tokens.accessRaw,
                    refresh = tokens.refreshRaw,
                    id = tokens.idRaw
                ))
            }
            // return new state
            tokens
        }
    }

    override fun createTokens(
        access: String,
        refresh: String,
        id: String?
    ): AuthTokens {
        // Each payload is the token's second dot-separated segment, base64-decoded and parsed as
        // TokenPayloadDTO; for "x.y.z" that is "y". A token with no dot throws on the index
        // lookup.
        return AuthTokens(
            accessRaw = access,
            accessPayload = base64Decoder.decode(
                access.split(
                    "."
                )[1]
            )
                .let { tokenJson ->
                    json.decodeFromString<TokenPayloadDTO>(
                        tokenJson
                    )
                },
            refreshRaw = refresh,
            refreshPayload = base64Decoder.decode(
                refresh.split(
                    "."
                )[1]
            )
                .let { tokenJson ->
                    json.decodeFromString<TokenPayloadDTO>(
                        tokenJson
                    )
                },
            idRaw = id,
            idPayload = id
                ?.let { base64Decoder.decode(
                    it.split(
                        "."
                    )[1]
                )
                    .let { tokenJson ->
                        json.decodeFromString<TokenPayloadDTO>(
                            tokenJson
                        )
                    }
                }
        )
    }

    override fun setIdTokenScope(scope: String?) {
        // A null scope clears the id-token config; any other value replaces it and keeps the rest
        // of Config.
        val idTokenConfig = scope?.let { TokenRepository.IdTokenConfig(it) }
        _config.update { it.copy(idToken = idTokenConfig) }
    }
}

/*
 * Supplies bearer tokens to a Ktor client, refreshing them through the server when needed.
 * getTokens reads the stored pair and returns it while both tokens are unexpired and no refresh is
 * forced. Otherwise it clears the store if the refresh token has expired, or posts the refresh
 * token and saves the pair that comes back. A mutex is held for the whole call, so only one read
 * or refresh runs at a time.
 */
package com.quasavio.ee.shared.feature.app.data

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.core.data.api.http.TokenManager
import com.quasavio.ee.shared.core.data.api.model.AuthTokensDTO
import com.quasavio.ee.shared.core.domain.repository.TokenRepository
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.auth.AuthCircuitBreaker
import io.ktor.client.plugins.auth.providers.BearerTokens
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.http.HttpStatusCode
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class HttpClientAuthTokenManager(
    private val client: HttpClient,
    private val repository: TokenRepository,
    private val log: Logger
) : TokenManager {

    /**
     * A caller that waits on this lock then reads whatever the previous holder saved, instead of
     * refreshing with a refresh token that has already been used.
     */
    private val mutex = Mutex()

    override suspend fun getTokens(force: Boolean): BearerTokens? {
        mutex.withLock {
            // With no stored tokens there is no session, so it returns null without sending any
            // request.
            val oldTokens = repository.tokens() ?: return null
            // force = true skips this branch even when both tokens are still valid, which makes a
            // refresh happen.
            if (!oldTokens.isAccessExpired() && !oldTokens.isRefreshExpired() && !force) {
                return BearerTokens(
                    accessToken = oldTokens.accessRaw,
                    refreshToken = oldTokens.refreshRaw,
                )
            }
            // An expired refresh token cannot be exchanged, so the stored pair is cleared and the
            // caller gets null.
            if (oldTokens.isRefreshExpired()) {
                log.i { "Refresh token is expired." }
                repository.save(null)
                return null
            }
            log.i { "Refresh tokens" }

            val oldRefreshToken = oldTokens.refreshRaw
            val response = client.post("/api/v4/auth/refresh-tokens") {
                header("Authorization", "Bearer $oldRefreshToken")
                // Keep the Auth plugin from intercepting the refresh request itself
                attributes.put(AuthCircuitBreaker, Unit)
                // When the config holds an id token, the server is asked to issue a new one with
                // the same scope.
                val idToken = repository.config.value.idToken
                if (idToken != null) {
                    parameter("generate_id_token", true)
                    parameter("scope", idToken.scope)
                }
            }

            log.i { "Executed refresh tokens request. Response: ${response.status}" }
            // A 401 response means the refresh token was rejected, so the stored tokens are
            // dropped just as on expiry.
            if (response.status == HttpStatusCode.Unauthorized) {
                repository.save(null)
                return null
            }

            val refreshResponse = response.body<AuthTokensDTO>()
            val newTokens = repository.createTokens(
                refreshResponse.accessToken,
                refreshResponse.refreshToken,
                refreshResponse.idToken
            )
            // The new pair is saved before returning, so the next call reads it.
            repository.save(newTokens)
            return BearerTokens(
                accessToken = newTokens.accessRaw,
                refreshToken = newTokens.refreshRaw
            )
        }
    }
}

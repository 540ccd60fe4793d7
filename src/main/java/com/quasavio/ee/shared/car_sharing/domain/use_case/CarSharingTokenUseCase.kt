/*
 * Builds a car sharing web URL that carries the user's ID token, and turns ID token updates on or
 * off through the token repository's scope. Start should be called before relying on the token and
 * stop afterwards.
 */
package com.quasavio.ee.shared.car_sharing.domain.use_case

import co.touchlab.kermit.Logger

import com.quasavio.ee.shared.account.domain.repository.AccountRepository
import com.quasavio.ee.shared.core.domain.repository.TokenRepository
import com.quasavio.ee.shared.core.domain.use_case.GetAppSettings

class CarSharingTokenUseCase(
    private val accountRepository: AccountRepository,
    private val tokenRepository: TokenRepository,
    private val getAppSettings: GetAppSettings,
    private val log: Logger
) {

    /**
     * Falls back to redirectUrl unchanged if there is no linked user id, no configured login URL
     * or no ID token, checked in that order. Each failed check is logged. For example, base L,
     * token T and redirect R give L?token=T&redirect_url=R.
     */
    fun getAuthorizedUrl(redirectUrl: String): String {
        accountRepository.autoleviWpUserId() ?: run {
            log.i { "user is not authorized, not building authorized url" }
            return redirectUrl
        }
        val baseUrl = getAppSettings().carSharingLoginUrl ?: run {
            log.e { "failed to build authorized url: login url is null" }
            return redirectUrl
        }
        val idToken = tokenRepository.tokens()?.idRaw ?: run {
            log.e { "failed to build authorized url: id token is null" }
            return redirectUrl
        }
        return "$baseUrl?token=${idToken}&redirect_url=$redirectUrl"
    }

    fun startTokenUpdates() {
        // Sets the scope the repository uses when requesting ID tokens.
        tokenRepository.setIdTokenScope(ID_TOKEN_SCOPE)
    }

    fun stopTokenUpdates() {
        // Clearing the scope with null undoes startTokenUpdates.
        tokenRepository.setIdTokenScope(null)
    }

    companion object {
        const val ID_TOKEN_SCOPE = "autolevi_wp_user_id"
    }
}

/*
 * Registers app-level singletons with Koin: a logging filter for requests, the token manager, the
 * token-refresh use case and the app view model. The token manager is built on the client
 * registered under unauthorizedHttpClientQualifier, while RefreshTokensInFuture gets the default
 * client.
 */
package com.quasavio.ee.shared.feature.app.di

import com.quasavio.ee.shared.core.data.api.http.ShouldLogRequest
import com.quasavio.ee.shared.core.data.api.http.TokenManager
import com.quasavio.ee.shared.core.di.CoreModule
import com.quasavio.ee.shared.di.getWith
import com.quasavio.ee.shared.feature.app.data.HttpClientAuthTokenManager
import com.quasavio.ee.shared.feature.app.domain.RefreshTokensInFuture
import com.quasavio.ee.shared.feature.app.presentation.AppViewModel
import com.quasavio.ee.shared.feature.app.presentation.AppViewModelImpl
import org.koin.dsl.module

internal object WiringDI {

    val module = module {
        single<ShouldLogRequest> {
            ShouldLogRequest url@{ url ->
                if (url.contains("system/app-feedback")) return@url false
                return@url true
            }
        }
        // A single instance means every consumer of TokenManager shares one mutex, so refreshes
        // are serialized across the whole app.
        single<TokenManager> {
            HttpClientAuthTokenManager(
                client = get(qualifier = CoreModule.unauthorizedHttpClientQualifier),
                repository = get(),
                log = getWith("HttpClientAuthTokenManager")
            )
        }
        single<RefreshTokensInFuture> {
            RefreshTokensInFuture(
                tokenRepository = get(),
                tokenManager = get(),
                client = get(),
                log = getWith("RefreshTokensInFutureAppUseCase")
            )
        }
        single<AppViewModel> {
            AppViewModelImpl()
        }
    }

}

/*
 * Registers the token feature's dependencies in one Koin module: the HTTP API, a single repository
 * built on it, the use cases and the view models. The repository is declared as a singleton, and
 * the use cases that take a repository all get that same instance, so they share whatever state it
 * holds. Use cases and named definitions are singletons, while the view models are factories. Koin
 * resolves each `get` lazily, so a missing binding such as `HttpClient` or `Settings` fails only
 * when that entry is first requested.
 */
package com.quasavio.ee.shared.us_token.di

import com.russhwolf.settings.Settings
import com.quasavio.ee.shared.core.data.ws.SocketEventsManager
import com.quasavio.ee.shared.core.di.CoreModule
import com.quasavio.ee.shared.core.domain.repository.CoreRepository
import com.quasavio.ee.shared.core.domain.repository.TokenRepository
import com.quasavio.ee.shared.core_analytics.AnalyticsSender
import com.quasavio.ee.shared.us_token.data.api.UsTokenApi
import com.quasavio.ee.shared.us_token.data.api.UsTokenApiImpl
import com.quasavio.ee.shared.us_token.data.repository.UsTokenRepositoryImpl
import com.quasavio.ee.shared.us_token.domain.repository.UsTokenRepository
import com.quasavio.ee.shared.us_token.domain.use_case.ConfirmTransferTokens
import com.quasavio.ee.shared.us_token.domain.use_case.ForceRefreshUsTokensDetails
import com.quasavio.ee.shared.us_token.domain.use_case.GetUsTokenEventsFlow
import com.quasavio.ee.shared.us_token.domain.use_case.IsTokenOnboardingBadgeClosedFlow
import com.quasavio.ee.shared.us_token.domain.use_case.IsTokenOnboardingBadgeShownFlow
import com.quasavio.ee.shared.us_token.domain.use_case.RegisterInKoos
import com.quasavio.ee.shared.us_token.domain.use_case.SetShouldPresentUsTokenWelcome
import com.quasavio.ee.shared.us_token.domain.use_case.SetTokenOnboardingBadgeClosed
import com.quasavio.ee.shared.us_token.domain.use_case.SetTokenOnboardingBadgeShown
import com.quasavio.ee.shared.us_token.domain.use_case.ShouldPresentUsTokenWelcome
import com.quasavio.ee.shared.us_token.domain.use_case.ToggleCollectingUseCase
import com.quasavio.ee.shared.us_token.domain.use_case.TransferTokens
import com.quasavio.ee.shared.us_token.domain.use_case.UsTokenAnalyticsUseCase
import io.ktor.client.HttpClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.Json
import org.koin.core.module.Module
import org.koin.core.parameter.parametersOf
import org.koin.dsl.module

// Tag passed to the repository's logger
private const val REPOSITORY_TAG = "UsTokenRepository"

/**
 * The module is built when `UsTokenModule` is first accessed, and must be loaded into Koin before
 * any of these types are resolved.
 */
object UsTokenModule {
    val module: Module = module {
        // Bound to the `UsTokenApi` interface so that the repository's `get<UsTokenApi>()`
        // resolves to this implementation.
        single<UsTokenApi> { UsTokenApiImpl(get<HttpClient>()) }

        // `coroutineScope` uses `CoreModule.appScopeQualifier`, so it gets the qualified app-wide
        // scope rather than any unqualified `CoroutineScope` binding. `log` is resolved by the
        // parameter's type, with `REPOSITORY_TAG` passed as its definition parameter.
        single<UsTokenRepository> {
            UsTokenRepositoryImpl(
                api = get<UsTokenApi>(),
                tokenRepository = get<TokenRepository>(),
                coreRepository = get<CoreRepository>(),
                coroutineScope = get<CoroutineScope>(CoreModule.appScopeQualifier),
                socketEvents = get<SocketEventsManager>(),
                json = get<Json>(),
                log = get { parametersOf(REPOSITORY_TAG) },
            )
        }

        // Because the repository is a singleton, each of these use cases wraps the same
        // `UsTokenRepository` instance.
        single { RegisterInKoos(repository = get<UsTokenRepository>()) }
        single { TransferTokens(repository = get<UsTokenRepository>()) }
        single { ConfirmTransferTokens(repository = get<UsTokenRepository>()) }
        single { IsTokenOnboardingBadgeClosedFlow(repository = get<UsTokenRepository>()) }
        single { SetTokenOnboardingBadgeClosed(repository = get<UsTokenRepository>()) }
        single { IsTokenOnboardingBadgeShownFlow(repository = get<UsTokenRepository>()) }
        single { SetTokenOnboardingBadgeShown(repository = get<UsTokenRepository>()) }
        single { ToggleCollectingUseCase(repository = get<UsTokenRepository>()) }
        single { GetUsTokenEventsFlow(repository = get<UsTokenRepository>()) }
        single { ForceRefreshUsTokensDetails(repository = get<UsTokenRepository>()) }
        // Takes only the analytics sender and does not depend on the repository.
        single { UsTokenAnalyticsUseCase(sender = get<AnalyticsSender>()) }
        // These two read and write `Settings` directly rather than going through the repository.
        single<ShouldPresentUsTokenWelcome> { ShouldPresentUsTokenWelcome(settings = get<Settings>()) }
        single<SetShouldPresentUsTokenWelcome> { SetShouldPresentUsTokenWelcome(settings = get<Settings>()) }
        // Each named definition is registered as a singleton under the type its lambda returns.
        single(definition = GetUsTokenConfigDefinition)
        single(definition = GetUsTokensDetailsFlowDefinition)
        single(definition = GetUsTokenAgreementDefinition)
        single(definition = GetUnacceptedUsTokenAgreementDefinition)
        single(definition = IsTokenOnboardingShownFlowDefinition)
        single(definition = SetTokenOnboardingShownDefinition)
        single(definition = FinishTokenOnboardingDefinition)

        // `factory` builds a new view model on every request, so screens do not share view model
        // state.
        factory(definition = UsTokenViewModelDefinition)
        factory(definition = TokenOnboardingViewModelDefinition)
        factory(definition = TokenRegistrationViewModelDefinition)
        factory(definition = UsTokenTransferViewModelDefinition)
        factory(definition = UsTokenWidgetViewModelDefinition)
    }
}

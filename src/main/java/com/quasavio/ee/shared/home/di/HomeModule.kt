/*
 * Builds the Koin module that wires the home screen's view model. One HomeAnalyticsUseCase is
 * shared across the Koin application, while each HomeViewModel request builds a new
 * HomeViewModelImpl from dependencies resolved in the calling scope. All other types requested
 * here must be resolvable in the same Koin application, or resolution fails when a HomeViewModel
 * is first requested.
 */
package com.quasavio.ee.shared.home.di

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.account.domain.use_case.AccountAnalyticsUseCase
import com.quasavio.ee.shared.core.di.CoreModule
import com.quasavio.ee.shared.core.domain.use_case.GetAppSettings
import com.quasavio.ee.shared.core.domain.use_case.GetAppSettingsFlow
import com.quasavio.ee.shared.core_analytics.AnalyticsSender
import com.quasavio.ee.shared.core_services.domain.use_case.GetAvailableServicesFlow
import com.quasavio.ee.shared.core_services.domain.use_case.GetClusteredServices
import com.quasavio.ee.shared.core_services.domain.use_case.IsOnBoardingCompleted
import com.quasavio.ee.shared.core_services.domain.use_case.SetOnBoardingCompleted
import com.quasavio.ee.shared.delivery.presentation.onboarding.DeliveryOnboardingViewModel
import com.quasavio.ee.shared.home.domain.use_case.HomeAnalyticsUseCase
import com.quasavio.ee.shared.home.presentation.HomeViewModel
import com.quasavio.ee.shared.home.presentation.HomeViewModelImpl
import com.quasavio.ee.shared.trip.domain.use_case.GetScheduledTrips
import com.quasavio.ee.shared.trip.domain.use_case.GetTripEventsFlow
import com.quasavio.ee.shared.trip.presentation.categories.CategoriesViewModel
import com.quasavio.ee.shared.us_token.domain.use_case.IsTokenOnboardingBadgeClosedFlow
import com.quasavio.ee.shared.us_token.domain.use_case.IsTokenOnboardingBadgeShownFlow
import com.quasavio.ee.shared.us_token.domain.use_case.IsTokenOnboardingShownFlow
import com.quasavio.ee.shared.us_token.domain.use_case.SetTokenOnboardingBadgeClosed
import com.quasavio.ee.shared.us_token.domain.use_case.SetTokenOnboardingBadgeShown
import com.quasavio.ee.shared.us_token.domain.use_case.SetTokenOnboardingShown
import com.quasavio.ee.shared.us_token.presentation.widget.UsTokenWidgetViewModel
import kotlinx.coroutines.CoroutineScope
import org.koin.core.module.Module
import org.koin.core.parameter.parametersOf
import org.koin.dsl.module

/**
 * Holds only the factory function, so the module's contents are fixed by createModule.
 */
object HomeModule {

    /**
     * Each call returns a new Module; the lambdas inside run only when Koin resolves a definition,
     * not when the module is built.
     */
    fun createModule(): Module = module {
        // single keeps one instance, so every HomeViewModelImpl shares the same
        // HomeAnalyticsUseCase and the same AnalyticsSender behind it.
        single { HomeAnalyticsUseCase(get<AnalyticsSender>()) }
        // factory builds a new view model on each request, and binding it as HomeViewModel means a
        // request for HomeViewModelImpl itself does not match this definition.
        factory<HomeViewModel> {
            // Arguments are passed by position, so their order must match the HomeViewModelImpl
            // constructor's parameter order exactly.
            HomeViewModelImpl(
                get<GetAppSettings>(),
                get<GetAppSettingsFlow>(),
                get<GetTripEventsFlow>(),
                get<UsTokenWidgetViewModel>(),
                get<CategoriesViewModel>(),
                get<IsTokenOnboardingShownFlow>(),
                get<SetTokenOnboardingShown>(),
                get<IsTokenOnboardingBadgeShownFlow>(),
                get<IsTokenOnboardingBadgeClosedFlow>(),
                get<SetTokenOnboardingBadgeShown>(),
                get<SetTokenOnboardingBadgeClosed>(),
                get<HomeAnalyticsUseCase>(),
                get<AccountAnalyticsUseCase>(),
                get<GetScheduledTrips>(),
                get<GetAvailableServicesFlow>(),
                get<IsOnBoardingCompleted>(),
                get<SetOnBoardingCompleted>(),
                get<GetClusteredServices>(),
                // resolved lazily, each call asks the scope again
                { get<DeliveryOnboardingViewModel>() },
                get<CoroutineScope>(CoreModule.appScopeQualifier),
                // logger tagged with the view model's name
                get<Logger> { parametersOf("HomeViewModel") },
            )
        }
    }
}

package com.quasavio.ee.shared.car_sharing.di

import com.quasavio.ee.shared.car_sharing.data.api.CarSharingApi
import com.quasavio.ee.shared.car_sharing.data.api.CarSharingApiImpl
import com.quasavio.ee.shared.car_sharing.data.repository.CarSharingRepositoryImpl
import com.quasavio.ee.shared.car_sharing.domain.repository.CarSharingRepository
import com.quasavio.ee.shared.car_sharing.domain.use_case.CarSharingAnalyticsUseCase
import com.quasavio.ee.shared.car_sharing.domain.use_case.CarSharingTokenUseCase
import com.quasavio.ee.shared.car_sharing.domain.use_case.GetAccountVerificationJustCompletedFlow
import com.quasavio.ee.shared.car_sharing.domain.use_case.GetBookingsSummaryFlow
import com.quasavio.ee.shared.car_sharing.domain.use_case.RefreshBookingsSummaryUseCase
import com.quasavio.ee.shared.car_sharing.domain.use_case.SearchCarsUseCase
import com.quasavio.ee.shared.car_sharing.domain.use_case.SetAccountVerificationJustCompletedUseCase
import com.quasavio.ee.shared.car_sharing.domain.use_case.SignUpToAutoleviUseCase
import com.quasavio.ee.shared.car_sharing.domain.use_case.SyncAutoleviAccountUseCase
import com.quasavio.ee.shared.car_sharing.presentation.home.CarSharingBookingsWidgetViewModel
import com.quasavio.ee.shared.car_sharing.presentation.home.CarSharingBookingsWidgetViewModelImpl
import com.quasavio.ee.shared.car_sharing.presentation.home.CarSharingHomeViewModel
import com.quasavio.ee.shared.car_sharing.presentation.home.CarSharingHomeViewModelImpl
import com.quasavio.ee.shared.car_sharing.presentation.signup.CarSharingSignUpViewModel
import com.quasavio.ee.shared.car_sharing.presentation.signup.CarSharingSignUpViewModelImpl
import com.quasavio.ee.shared.car_sharing.presentation.sync.CarSharingSyncViewModel
import com.quasavio.ee.shared.car_sharing.presentation.sync.CarSharingSyncViewModelImpl
import com.quasavio.ee.shared.core.AppInfo
import org.koin.core.parameter.parametersOf
import org.koin.dsl.module

object CarSharingModule {
    val module = module {
        // The base URL is read from AppInfo once, when the first consumer resolves this single.
        // Every later caller shares that same client.
        single<CarSharingApi> {
            CarSharingApiImpl(
                baseUrl = get<AppInfo>().carSharingBaseUrl,
                client = get(),
            )
        }
        // Every use case below receives this one repository instance, so anything it holds is
        // shared across sign-up, sync, search and bookings.
        single<CarSharingRepository> {
            CarSharingRepositoryImpl(
                accountRepository = get(),
                api = get(),
                logger = get { parametersOf("CarSharingRepository") },
            )
        }
        single {
            SearchCarsUseCase(
                carSharingRepository = get(),
                logger = get { parametersOf("SearchCarsUseCase") },
            )
        }
        single {
            GetAccountVerificationJustCompletedFlow(
                carSharingRepository = get(),
            )
        }
        single {
            SetAccountVerificationJustCompletedUseCase(
                carSharingRepository = get(),
            )
        }
        single {
            SignUpToAutoleviUseCase(
                carSharingRepository = get(),
                accountRepository = get(),
                isValidEmailUseCase = get(),
            )
        }
        single {
            GetBookingsSummaryFlow(
                carSharingRepository = get(),
            )
        }
        single {
            RefreshBookingsSummaryUseCase(
                carSharingRepository = get(),
            )
        }
        single {
            SyncAutoleviAccountUseCase(
                carSharingRepository = get(),
                accountRepository = get(),
                isValidEmail = get(),
            )
        }
        // This is registered as a single, so both the home view model and the bookings widget view
        // model use the same token use case.
        single {
            CarSharingTokenUseCase(
                accountRepository = get(),
                tokenRepository = get(),
                getAppSettings = get(),
                logger = get { parametersOf("CarSharingTokenUseCase") },
            )
        }
        single {
            CarSharingAnalyticsUseCase(
                analyticsSender = get(),
            )
        }

        // Each resolution builds a new home view model, and callers must supply the tab index
        // through parametersOf(tabIndex). Resolving without that parameter fails when the lambda
        // destructures it. The nested get() for the bookings widget is a factory too, so every
        // home view model gets its own widget instance.
        factory<CarSharingHomeViewModel> { (tabIndex: Int) ->
            CarSharingHomeViewModelImpl(
                getAppSettings = get(),
                locationService = get(),
                usTokenWidgetViewModel = get(),
                carSharingBookingsWidgetViewModel = get(),
                carSharingAnalyticsUseCase = get(),
                searchCars = get(),
                getProfile = get(),
                getAccountVerificationJustCompletedFlow = get(),
                setAccountVerificationJustCompletedUseCase = get(),
                carSharingTokenUseCase = get(),
                refreshBookingsSummary = get(),
                platform = get<AppInfo>().platform,
                locale = get<AppInfo>().languageCode,
                tabIndex = tabIndex,
                logger = get { parametersOf("CarSharingHomeViewModel") },
            )
        }

        // These are factories, so every screen gets a fresh view model and no state carries over
        // between visits.
        factory<CarSharingSignUpViewModel> {
            CarSharingSignUpViewModelImpl(
                getProfile = get(),
                signUpToAutolevi = get(),
                setAccountVerificationJustCompletedUseCase = get(),
                logger = get { parametersOf("CarSharingSignUpViewModel") },
            )
        }

        factory<CarSharingSyncViewModel> {
            CarSharingSyncViewModelImpl(
                syncAutoleviAccount = get(),
                setAccountVerificationJustCompleted = get(),
            )
        }

        // The debug flag is copied from AppInfo each time a widget view model is created.
        factory<CarSharingBookingsWidgetViewModel> {
            CarSharingBookingsWidgetViewModelImpl(
                getBookingsSummary = get(),
                carSharingTokenUseCase = get(),
                getUsername = get(),
                carSharingAnalyticsUseCase = get(),
                debug = get<AppInfo>().debug,
            )
        }
    }
}

/*
 * Wires the car-sharing feature into a Koin container. The API client is built from the base URL
 * in AppInfo, the repository sits on the API, the use cases take the repository, and the view
 * models take the use cases. The API, repository and use cases are singles, so every consumer
 * shares one instance and any state it holds. View models are factories and are rebuilt on each
 * resolution. Koin resolves each get() only when a definition is requested, so declaration order
 * here does not matter. Every requested type must be registered in the container by then.
 */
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
        // Created on first request and then reused; the base URL is read from AppInfo at that
        // moment.
        single<CarSharingApi> {
            CarSharingApiImpl(
                baseUrl = get<AppInfo>().carSharingBaseUrl,
                client = get(),
            )
        }
        // The logger is resolved with parametersOf and a string naming its owner, and the
        // definition that supplies the logger receives that string. The same pattern repeats for
        // each logged class below.
        single<CarSharingRepository> {
            CarSharingRepositoryImpl(
                accountRepository = get(),
                api = get(),
                log = get { parametersOf("CarSharingRepository") },
            )
        }
        // Use cases are singles, so every view model factory below receives the same instance of
        // each.
        single {
            SearchCarsUseCase(
                repository = get(),
                log = get { parametersOf("SearchCarsUseCase") },
            )
        }
        // The getter here and the setter below both take the shared repository single, so they act
        // on one repository instance.
        single {
            GetAccountVerificationJustCompletedFlow(
                repository = get(),
            )
        }
        single {
            SetAccountVerificationJustCompletedUseCase(
                repository = get(),
            )
        }
        // The validator argument is named isValidEmail here but isValidEmailUseCase in the sync
        // use case; each name must match its own constructor, while get() resolves by the expected
        // type.
        single {
            SignUpToAutoleviUseCase(
                repository = get(),
                accountRepository = get(),
                isValidEmail = get(),
            )
        }
        single {
            GetBookingsSummaryFlow(
                repository = get(),
            )
        }
        single {
            RefreshBookingsSummaryUseCase(
                repository = get(),
            )
        }
        single {
            SyncAutoleviAccountUseCase(
                repository = get(),
                accountRepository = get(),
                isValidEmailUseCase = get(),
            )
        }
        // Both the home and bookings widget view models request this single, so they share one
        // token use case.
        single {
            CarSharingTokenUseCase(
                accountRepository = get(),
                tokenRepository = get(),
                getAppSettings = get(),
                log = get { parametersOf("CarSharingTokenUseCase") },
            )
        }
        single {
            CarSharingAnalyticsUseCase(
                sender = get(),
            )
        }

        // Each resolution builds a new home view model, and callers must supply the screen width
        // through parametersOf(screenWidth). Resolving without that parameter fails when the lambda
        // destructures it. The nested get() for the bookings widget is a factory too, so every
        // home view model gets its own widget instance.
        factory<CarSharingHomeViewModel> { (screenWidth: Int) ->
            CarSharingHomeViewModelImpl(
                getAppSettings = get(),
                locationService = get(),
                usTokenWidgetViewModel = get(),
                bookingsWidgetViewModel = get(),
                analytics = get(),
                searchCars = get(),
                getProfile = get(),
                getAccountVerificationJustCompleted = get(),
                setAccountVerificationJustCompleted = get(),
                carSharingTokenUseCase = get(),
                refreshBookingsSummary = get(),
                platform = get<AppInfo>().platform,
                languageCode = get<AppInfo>().languageCode,
                screenWidth = screenWidth,
                log = get { parametersOf("CarSharingHomeViewModel") },
            )
        }

        // Takes no parameters, unlike the home view model, so a plain get() resolves it and
        // returns a new instance each time.
        factory<CarSharingSignUpViewModel> {
            CarSharingSignUpViewModelImpl(
                getProfile = get(),
                signUpToAutolevi = get(),
                setAccountVerificationJustCompleted = get(),
                log = get { parametersOf("CarSharingSignUpViewModel") },
            )
        }

        // Receives the same SetAccountVerificationJustCompletedUseCase single as the sign-up and
        // home view models.
        factory<CarSharingSyncViewModel> {
            CarSharingSyncViewModelImpl(
                syncAutoleviAccount = get(),
                setAccountVerificationJustCompleted = get(),
            )
        }

        // isDebugBuild is copied from AppInfo.debug each time a widget view model is created.
        factory<CarSharingBookingsWidgetViewModel> {
            CarSharingBookingsWidgetViewModelImpl(
                getBookingsSummary = get(),
                carSharingTokenUseCase = get(),
                getPhoneNumber = get(),
                analytics = get(),
                isDebugBuild = get<AppInfo>().debug,
            )
        }
    }
}

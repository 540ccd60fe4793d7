/*
 * Wires the trip feature into Koin: one API client feeds one repository, every trip use case is
 * built on that repository, and three view models are assembled from those use cases plus shared
 * app services. The API, the repository and the use cases are singles, so each Koin context holds
 * one instance that all consumers share. The view models are factories, created fresh on each
 * request. Definitions resolve lazily, so their order in the module does not matter, but every
 * get() must find a matching definition in a loaded module when that dependency is first
 * requested.
 */
package com.quasavio.ee.shared.feature.trip.di

import com.quasavio.ee.shared.core.di.CoreModule
import com.quasavio.ee.shared.feature.trip.data.api.TripApi
import com.quasavio.ee.shared.feature.trip.data.api.TripApiImpl
import com.quasavio.ee.shared.feature.trip.data.repository.TripRepositoryImpl
import com.quasavio.ee.shared.feature.trip.domain.repository.TripRepository
import com.quasavio.ee.shared.feature.trip.domain.use_case.CalculateTripRoutePrice
import com.quasavio.ee.shared.feature.trip.domain.use_case.CancelTrip
import com.quasavio.ee.shared.feature.trip.domain.use_case.ChangeTripRoute
import com.quasavio.ee.shared.feature.trip.domain.use_case.DeleteDraftTrip
import com.quasavio.ee.shared.feature.trip.domain.use_case.DeleteHistoryTrip
import com.quasavio.ee.shared.feature.trip.domain.use_case.GetTripCancelChargeInfo
import com.quasavio.ee.shared.feature.trip.domain.use_case.GetTripHistory
import com.quasavio.ee.shared.feature.trip.domain.use_case.GetTripHistoryDetails
import com.quasavio.ee.shared.feature.trip.domain.use_case.GetTripHistoryFlow
import com.quasavio.ee.shared.feature.trip.domain.use_case.GetTripRoute
import com.quasavio.ee.shared.feature.trip.domain.use_case.RateTrip
import com.quasavio.ee.shared.feature.trip.domain.use_case.SendTripReceiptToEmail
import com.quasavio.ee.shared.feature.trip.presentation.FinishedTripViewModel
import com.quasavio.ee.shared.feature.trip.presentation.FinishedTripViewModelImpl
import com.quasavio.ee.shared.feature.trip.presentation.TripHistoryDetailsViewModel
import com.quasavio.ee.shared.feature.trip.presentation.TripHistoryDetailsViewModelImpl
import com.quasavio.ee.shared.feature.trip.presentation.TripHistoryViewModel
import com.quasavio.ee.shared.feature.trip.presentation.TripHistoryViewModelImpl
import org.koin.core.parameter.parametersOf
import org.koin.dsl.module

object TripDI {
    val module = module {
        // TripApiImpl takes its one constructor argument from whichever loaded definition matches
        // that parameter's type.
        single<TripApi> { TripApiImpl(get()) }

        // The log dependency is resolved with the string "Repository" as a parameter. Use cases
        // below pass "UseCase" and view models pass their own names, so the log definition
        // receives a tag for each consumer.
        single<TripRepository> {
            TripRepositoryImpl(
                api = get(),
                log = get { parametersOf("Repository") }
            )
        }

        single<DeleteDraftTrip> { DeleteDraftTrip(repository = get()) }
        single<GetTripRoute> { GetTripRoute(repository = get()) }
        single<CalculateTripRoutePrice> { CalculateTripRoutePrice(repository = get()) }
        single<ChangeTripRoute> { ChangeTripRoute(repository = get()) }
        single<GetTripCancelChargeInfo> { GetTripCancelChargeInfo(repository = get()) }
        single<CancelTrip> { CancelTrip(repository = get()) }
        single<SendTripReceiptToEmail> {
            SendTripReceiptToEmail(
                repository = get(),
                log = get { parametersOf("UseCase") }
            )
        }
        single<RateTrip> {
            RateTrip(
                repository = get(),
                log = get { parametersOf("UseCase") }
            )
        }

        single<GetTripHistory> {
            GetTripHistory(
                repository = get(),
                log = get { parametersOf("UseCase") }
            )
        }
        single<GetTripHistoryFlow> { GetTripHistoryFlow(repository = get()) }
        single<GetTripHistoryDetails> {
            GetTripHistoryDetails(
                repository = get(),
                log = get { parametersOf("UseCase") }
            )
        }

        // The argument is passed by position, so it binds to DeleteHistoryTrip's first constructor
        // parameter.
        single<DeleteHistoryTrip> { DeleteHistoryTrip(get()) }

        // A factory rather than a single: each request gets a new view model, while the history
        // use cases inside it are the shared singletons.
        factory<TripHistoryViewModel> {
            TripHistoryViewModelImpl(
                getHistory = get(),
                getHistoryFlow = get(),
                log = get { parametersOf("TripHistoryViewModel") },
            )
        }

        // Callers must pass the trip id as the first parameter. parameters.get(0) fails the
        // resolution if that value is absent or of the wrong type. appScope is looked up by
        // CoreModule's qualifier, so it resolves to that qualified definition rather than an
        // unqualified one.
        factory<TripHistoryDetailsViewModel> { parameters ->
            TripHistoryDetailsViewModelImpl(
                id = parameters.get(0),
                deleteHistoryTrip = get(),
                getTripHistory = get(),
                inAppMessageManager = get(),
                errorManager = get(),
                appScope = get(qualifier = CoreModule.appScopeQualifier)
            )
        }

        // Expects a FinishedTripViewModel.Params as parameter 0. When its tipsConfig is null, no
        // tips view model is resolved and null is passed. Otherwise one is resolved with
        // tipsConfig passed through as its parameter.
        factory<FinishedTripViewModel> { parameters ->
            val parameter: FinishedTripViewModel.Params = parameters.get(0)

            FinishedTripViewModelImpl(
                params = parameter,
                tipsViewModel = parameter.tipsConfig?.let { tipsConfig ->
                    get { parametersOf(tipsConfig) }
                },
                getAppSettings = get(),
                rateTrip = get(),
                updateTipsAmount = get(),
                tripAnalytics = get(),
                appScope = get(qualifier = CoreModule.appScopeQualifier),
                errorManager = get(),
                log = get { parametersOf("FinishedTripViewModel") },
            )
        }
    }
}

/*
 * Gathers the trip feature's Koin definitions into one module: the API and repository at the base,
 * the use cases above them, and the screen view models at the top. Each definition only describes
 * how to build an object, and Koin runs it when the type is first requested. The order of
 * declarations therefore does not matter, but every type requested through scope.get() must be
 * registered in some module loaded alongside this one.
 */
package com.quasavio.ee.shared.trip.di

import com.quasavio.ee.shared.trip.data.api.TripApi
import com.quasavio.ee.shared.trip.domain.repository.TripRepository
import com.quasavio.ee.shared.trip.domain.use_case.CancelTrip
import com.quasavio.ee.shared.trip.domain.use_case.CreateTrip
import com.quasavio.ee.shared.trip.domain.use_case.FinishShareLocationOnboarding
import com.quasavio.ee.shared.trip.domain.use_case.GetContractRideReasons
import com.quasavio.ee.shared.trip.domain.use_case.GetIsShareLocationOnFlow
import com.quasavio.ee.shared.trip.domain.use_case.GetLastContractRideReasonUseCase
import com.quasavio.ee.shared.trip.domain.use_case.GetScheduledCategories
import com.quasavio.ee.shared.trip.domain.use_case.GetScheduledTrips
import com.quasavio.ee.shared.trip.domain.use_case.GetTripEventsFlow
import com.quasavio.ee.shared.trip.domain.use_case.IsShareLocationOnboardingDone
import com.quasavio.ee.shared.trip.domain.use_case.SaveLastContractRideReasonUseCase
import com.quasavio.ee.shared.trip.domain.use_case.SetShareLocationOn
import com.quasavio.ee.shared.trip.domain.use_case.ShareLocation
import com.quasavio.ee.shared.trip.domain.use_case.TripAnalyticsUseCase
import com.quasavio.ee.shared.trip.domain.use_case.UpdateScheduledTime
import com.quasavio.ee.shared.trip.domain.use_case.UpdateTipsAmount
import com.quasavio.ee.shared.trip.presentation.auto_search.AutoSearchViewModel
import com.quasavio.ee.shared.trip.presentation.categories.CategoriesViewModel
import com.quasavio.ee.shared.trip.presentation.ride_reason.RideReasonViewModel
import com.quasavio.ee.shared.trip.presentation.scheduled.add.CreateScheduledTripViewModel
import com.quasavio.ee.shared.trip.presentation.scheduled.datetime.ScheduledTripDateTimeViewModel
import com.quasavio.ee.shared.trip.presentation.scheduled.list.ScheduledTripsViewModel
import com.quasavio.ee.shared.trip.presentation.share_location.ShareLocationViewModel
import com.quasavio.ee.shared.trip.presentation.tips.TipsViewModel
import com.quasavio.ee.shared.trip.presentation.tips.custom_amount.TipsAddCustomAmountViewModel

import org.koin.core.module.Module
import org.koin.dsl.module

object TripModule {
    /**
     * Builds a new Module object on each call; none of the definitions inside is executed until
     * Koin resolves its type.
     */
    fun createModule(): Module =
        module {
            // Registered under the TripApi interface rather than the implementation class, so only
            // requests for TripApi match this definition.
            single<TripApi>(definition = TripApiDefinition::invoke)
            // As a single, one repository is created on first request and handed to every later
            // request for TripRepository, so any state it holds is common to all of them.
            single<TripRepository>(definition = TripRepositoryDefinition::invoke)

            // Use cases are singles too: each is built once, on first request, and then reused for
            // the life of the Koin application.
            single<GetIsShareLocationOnFlow>(definition = GetIsShareLocationOnFlowDefinition::invoke)
            single<FinishShareLocationOnboarding>(definition = FinishShareLocationOnboardingDefinition::invoke)
            single<IsShareLocationOnboardingDone>(definition = IsShareLocationOnboardingDoneDefinition::invoke)
            single<SaveLastContractRideReasonUseCase>(definition = SaveLastContractRideReasonUseCaseDefinition::invoke)
            single<GetLastContractRideReasonUseCase>(definition = GetLastContractRideReasonUseCaseDefinition::invoke)
            single<ShareLocation>(definition = ShareLocationDefinition::invoke)
            single<SetShareLocationOn>(definition = SetShareLocationOnDefinition::invoke)
            single<UpdateTipsAmount>(definition = UpdateTipsAmountDefinition::invoke)
            single<TripAnalyticsUseCase>(definition = TripAnalyticsUseCaseDefinition::invoke)
            single<GetTripEventsFlow>(definition = GetTripEventsFlowDefinition::invoke)
            single<CreateTrip>(definition = CreateTripDefinition::invoke)
            single<CancelTrip>(definition = CancelTripDefinition::invoke)
            single<GetScheduledTrips>(definition = GetScheduledTripsDefinition::invoke)
            single<UpdateScheduledTime>(definition = UpdateScheduledTimeDefinition::invoke)
            single<GetScheduledCategories>(definition = GetScheduledCategoriesDefinition::invoke)
            single<GetContractRideReasons>(definition = GetContractRideReasonsDefinition::invoke)
            // View models are factories: each request builds a new instance, so parameters such as
            // the ride id read by AutoSearchViewModelDefinition apply to that instance only, while
            // the singles it depends on are shared.
            factory<AutoSearchViewModel>(definition = AutoSearchViewModelDefinition::invoke)
            factory<CategoriesViewModel>(definition = CategoriesViewModelFactory::invoke)
            // Some view model definitions are passed as function values rather than as an object's
            // invoke reference; both forms must match Koin's definition shape, a Scope plus a
            // ParametersHolder returning the view model.
            factory<CreateScheduledTripViewModel>(definition = createScheduledTripViewModelFactory)
            factory<RideReasonViewModel>(definition = rideReasonViewModelFactory)
            factory<ScheduledTripDateTimeViewModel>(definition = ScheduledTripDateTimeViewModelFactory::invoke)
            factory<ScheduledTripsViewModel>(definition = scheduledTripsViewModelFactory)
            factory<ShareLocationViewModel>(definition = shareLocationViewModelFactory)
            factory<TipsViewModel>(definition = tipsViewModelFactory)
            factory<TipsAddCustomAmountViewModel>(definition = tipsAddCustomAmountViewModelFactory)
        }
}

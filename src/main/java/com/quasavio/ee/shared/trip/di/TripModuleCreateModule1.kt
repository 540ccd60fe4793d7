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

// Data and domain types are singletons; view models get a new instance per request.
internal object TripModuleCreateModule1 : (Module) -> Unit {
    /**
     * Being a (Module) -> Unit, this object can be passed wherever Koin accepts a module
     * declaration lambda, and invoking it more than once registers every definition again.
     */
    override fun invoke(module: Module) {
        // A single is built on its first request and then shared for the container's lifetime, so
        // parameters passed with later requests are never used. The explicit type argument binds
        // it under this type only, and consumers must ask for exactly this type. Each `it` is the
        // caller's Koin ParametersHolder, handed through unchanged.
        module.single<TripApi> { tripApiDefinition(it) }
        // Declaration order does not matter here, because Koin resolves dependencies only when an
        // instance is first requested.
        module.single<TripRepository> { tripRepositoryDefinition(it) }
        module.single<GetTripEventsFlow> { getTripEventsFlowDefinition(it) }
        module.single<CreateTrip> { createTripDefinition(it) }
        module.single<CancelTrip> { cancelTripDefinition(it) }
        module.single<GetScheduledTrips> { getScheduledTripsDefinition(it) }
        module.single<UpdateScheduledTime> { updateScheduledTimeDefinition(it) }
        module.single<GetScheduledCategories> { getScheduledCategoriesDefinition(it) }
        module.single<GetContractRideReasons> { getContractRideReasonsDefinition(it) }
        module.single<GetLastContractRideReasonUseCase> {
            getLastContractRideReasonUseCaseDefinition(it)
        }
        module.single<SaveLastContractRideReasonUseCase> {
            saveLastContractRideReasonUseCaseDefinition(it)
        }
        module.single<IsShareLocationOnboardingDone> { isShareLocationOnboardingDoneDefinition(it) }
        module.single<FinishShareLocationOnboarding> { finishShareLocationOnboardingDefinition(it) }
        module.single<GetIsShareLocationOnFlow> { getIsShareLocationOnFlowDefinition(it) }
        module.single<SetShareLocationOn> { setShareLocationOnDefinition(it) }
        module.single<ShareLocation> { shareLocationDefinition(it) }
        module.single<UpdateTipsAmount> { updateTipsAmountDefinition(it) }
        module.single<TripAnalyticsUseCase> { tripAnalyticsUseCaseDefinition(it) }
        // Every request for a factory builds a new view model, so screens never share state, and
        // each instance receives that request's parameters.
        module.factory<AutoSearchViewModel> { autoSearchViewModelDefinition(it) }
        module.factory<RideReasonViewModel> { rideReasonViewModelDefinition(it) }
        module.factory<ShareLocationViewModel> { shareLocationViewModelDefinition(it) }
        module.factory<TipsViewModel> { tipsViewModelDefinition(it) }
        module.factory<TipsAddCustomAmountViewModel> { tipsAddCustomAmountViewModelDefinition(it) }
        module.factory<ScheduledTripsViewModel> { scheduledTripsViewModelDefinition(it) }
        module.factory<CreateScheduledTripViewModel> { createScheduledTripViewModelDefinition(it) }
        module.factory<ScheduledTripDateTimeViewModel> {
            scheduledTripDateTimeViewModelDefinition(it)
        }
        module.factory<CategoriesViewModel> { categoriesViewModelDefinition(it) }
    }
}

/*
 * Adds the trip feature's Koin definitions to whichever module it is invoked with: first the API,
 * the repository and the use cases, then the screen view models. Each definition lambda runs with
 * the resolving Koin scope as its receiver and the caller's parameters as its argument. It hands
 * them to a separate builder function that constructs the instance. Nothing is created here: Koin
 * runs a lambda only when its type is requested, so registration order does not need to follow
 * dependency order.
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

// Data and domain types are singletons; view models get a new instance per request.
internal object TripModuleCreateModule1 : (Module) -> Unit {
    /**
     * Implementing the function type lets this object be called like a module-building lambda. It
     * must run on a module before that module is loaded, or none of these types can be resolved.
     */
    override fun invoke(module: Module) {
        // The type argument is the key Koin looks instances up by, so consumers must ask for
        // TripApi itself, not the concrete class the builder returns.
        module.single<TripApi> { TripApiDefinition(this, it) }
        // A single runs its builder once, on the first request, and reuses that instance
        // afterwards. Parameters passed at any later lookup never reach the builder.
        module.single<TripRepository> { TripRepositoryDefinition(this, it) }
        module.single<GetTripEventsFlow> { GetTripEventsFlowDefinition(this, it) }
        module.single<CreateTrip> { CreateTripDefinition(this, it) }
        module.single<CancelTrip> { CancelTripDefinition(this, it) }
        module.single<GetScheduledTrips> { GetScheduledTripsDefinition(this, it) }
        module.single<UpdateScheduledTime> { UpdateScheduledTimeDefinition(this, it) }
        module.single<GetScheduledCategories> { GetScheduledCategoriesDefinition(this, it) }
        module.single<GetContractRideReasons> { GetContractRideReasonsDefinition(this, it) }
        module.single<GetLastContractRideReasonUseCase> {
            GetLastContractRideReasonUseCaseDefinition(this, it)
        }
        module.single<SaveLastContractRideReasonUseCase> {
            SaveLastContractRideReasonUseCaseDefinition(this, it)
        }
        module.single<IsShareLocationOnboardingDone> { IsShareLocationOnboardingDoneDefinition(this, it) }
        module.single<FinishShareLocationOnboarding> { FinishShareLocationOnboardingDefinition(this, it) }
        module.single<GetIsShareLocationOnFlow> { GetIsShareLocationOnFlowDefinition(this, it) }
        module.single<SetShareLocationOn> { SetShareLocationOnDefinition(this, it) }
        module.single<ShareLocation> { ShareLocationDefinition(this, it) }
        module.single<UpdateTipsAmount> { UpdateTipsAmountDefinition(this, it) }
        module.single<TripAnalyticsUseCase> { TripAnalyticsUseCaseDefinition(this, it) }
        // A factory runs its builder on every request, so the parameters given at each lookup
        // reach the new view model.
        module.factory<AutoSearchViewModel> { AutoSearchViewModelDefinition(this, it) }
        // These builders receive only the parameters holder. Unlike the builders above, they are
        // not passed the scope receiver.
        module.factory<RideReasonViewModel> { rideReasonViewModelFactory(it) }
        module.factory<ShareLocationViewModel> { shareLocationViewModelFactory(it) }
        module.factory<TipsViewModel> { tipsViewModelFactory(it) }
        module.factory<TipsAddCustomAmountViewModel> { tipsAddCustomAmountViewModelFactory(it) }
        module.factory<ScheduledTripsViewModel> { scheduledTripsViewModelFactory(it) }
        module.factory<CreateScheduledTripViewModel> { createScheduledTripViewModelFactory(it) }
        // This builder is passed the scope again, in the same way as the definition builders.
        module.factory<ScheduledTripDateTimeViewModel> {
            ScheduledTripDateTimeViewModelFactory(this, it)
        }
        module.factory<CategoriesViewModel> { CategoriesViewModelFactory(this, it) }
    }
}

package com.quasavio.ee.shared.trip.di

import com.quasavio.ee.shared.trip.data.api.TripApi
import com.quasavio.ee.shared.trip.domain.repository.TripRepository
import com.quasavio.ee.shared.trip.domain.use_case.FinishShareLocationOnboarding
import com.quasavio.ee.shared.trip.domain.use_case.GetIsShareLocationOnFlow
import com.quasavio.ee.shared.trip.domain.use_case.GetLastContractRideReasonUseCase
import com.quasavio.ee.shared.trip.domain.use_case.IsShareLocationOnboardingDone
import com.quasavio.ee.shared.trip.domain.use_case.SaveLastContractRideReasonUseCase
import com.quasavio.ee.shared.trip.domain.use_case.SetShareLocationOn
import com.quasavio.ee.shared.trip.domain.use_case.ShareLocation
import com.quasavio.ee.shared.trip.domain.use_case.TripAnalyticsUseCase
import com.quasavio.ee.shared.trip.domain.use_case.UpdateTipsAmount
import com.quasavio.ee.shared.trip.presentation.auto_search.AutoSearchViewModel

import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Bindings for the trip feature; each definition object builds one type from the Koin scope it is
 * resolved in.
 */
object TripModule {
    fun createModule(): Module =
        module {
            // A single is built on first lookup and then shared for the container's lifetime, so
            // these definitions run at most once each.
            single<TripApi>(definition = TripApiDefinition::invoke)
            single<TripRepository>(definition = TripRepositoryDefinition::invoke)

            single<GetIsShareLocationOnFlow>(definition = GetIsShareLocationOnFlowDefinition::invoke)
            single<FinishShareLocationOnboarding>(definition = FinishShareLocationOnboardingDefinition::invoke)
            single<IsShareLocationOnboardingDone>(definition = IsShareLocationOnboardingDoneDefinition::invoke)
            single<SaveLastContractRideReasonUseCase>(definition = SaveLastContractRideReasonUseCaseDefinition::invoke)
            single<GetLastContractRideReasonUseCase>(definition = GetLastContractRideReasonUseCaseDefinition::invoke)
            single<ShareLocation>(definition = ShareLocationDefinition::invoke)
            single<SetShareLocationOn>(definition = SetShareLocationOnDefinition::invoke)
            single<UpdateTipsAmount>(definition = UpdateTipsAmountDefinition::invoke)
            single<TripAnalyticsUseCase>(definition = TripAnalyticsUseCaseDefinition::invoke)
            // Registered as a factory, not a single, so each lookup builds a new view model for
            // the ride id passed at that call.
            factory<AutoSearchViewModel>(definition = AutoSearchViewModelDefinition::invoke)
        }
}

/*
 * Builds the ride-reason view model from a contract id passed by the caller. The use cases it
 * needs, to list reasons, read the last chosen one and save it, are resolved from the Koin Scope.
 * The Logger definition gets "RideReasonViewModel" as its parameter through
 * RideReasonViewModelParams.
 */
package com.quasavio.ee.shared.trip.di

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.core.di.CoreModule
import com.quasavio.ee.shared.trip.domain.use_case.GetContractRideReasons
import com.quasavio.ee.shared.trip.domain.use_case.GetLastContractRideReasonUseCase
import com.quasavio.ee.shared.trip.domain.use_case.SaveLastContractRideReasonUseCase
import com.quasavio.ee.shared.trip.presentation.ride_reason.RideReasonViewModel
import com.quasavio.ee.shared.trip.presentation.ride_reason.RideReasonViewModelImpl
import kotlinx.coroutines.CoroutineScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * The first injection parameter is read as the contract id and must be a Long. An Int, for
 * example, does not match the declared type.
 */
internal val rideReasonViewModelFactory: Scope.(ParametersHolder) -> RideReasonViewModel =
    { (contractId: Long) ->
        RideReasonViewModelImpl(
            contractId,
            get<GetContractRideReasons>(),
            get<GetLastContractRideReasonUseCase>(),
            get<SaveLastContractRideReasonUseCase>(),
            // The view model runs on the application-wide coroutine scope
            get<CoroutineScope>(CoreModule.appScopeQualifier),
            get<Logger>(parameters = RideReasonViewModelParams(arrayOf("RideReasonViewModel")))
        )
    }

/*
 * Creates the GetLastContractRideReasonUseCase for Koin, ignoring any definition parameters and
 * resolving its repository argument by type from the requesting scope; TripModule keeps the result
 * as a single shared instance.
 */
package com.quasavio.ee.shared.trip.di

import com.quasavio.ee.shared.trip.domain.use_case.GetLastContractRideReasonUseCase

import kotlin.jvm.functions.Function2

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GetLastContractRideReasonUseCaseDefinition :
    Function2<Scope, ParametersHolder, GetLastContractRideReasonUseCase> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): GetLastContractRideReasonUseCase =
        GetLastContractRideReasonUseCase(
            repository = scope.get(),
        )
}

/*
 * Creates the SaveLastContractRideReasonUseCase for Koin, ignoring any definition parameters and
 * resolving its repository argument by type from the requesting scope; TripModule keeps the result
 * as a single shared instance.
 */
package com.quasavio.ee.shared.trip.di

import com.quasavio.ee.shared.trip.domain.use_case.SaveLastContractRideReasonUseCase

import kotlin.jvm.functions.Function2

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SaveLastContractRideReasonUseCaseDefinition :
    Function2<Scope, ParametersHolder, SaveLastContractRideReasonUseCase> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): SaveLastContractRideReasonUseCase =
        SaveLastContractRideReasonUseCase(
            repository = scope.get(),
        )
}

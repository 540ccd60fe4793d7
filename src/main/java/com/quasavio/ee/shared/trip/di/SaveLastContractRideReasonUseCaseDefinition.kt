package com.quasavio.ee.shared.trip.di

import com.quasavio.ee.shared.trip.domain.use_case.SaveLastContractRideReasonUseCase

import kotlin.jvm.functions.Function2

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SaveLastContractRideReasonUseCaseDefinition :
    Function2<Scope, ParametersHolder, SaveLastContractRideReasonUseCase> {
    /**
     * Koin calls this only once, because TripModule registers it as a single; parameters are
     * ignored.
     */
    override fun invoke(p1: Scope, p2: ParametersHolder): SaveLastContractRideReasonUseCase =
        SaveLastContractRideReasonUseCase(
            repository = p1.get(),
        )
}

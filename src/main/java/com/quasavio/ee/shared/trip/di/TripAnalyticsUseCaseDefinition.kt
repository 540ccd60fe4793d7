package com.quasavio.ee.shared.trip.di

import com.quasavio.ee.shared.trip.domain.use_case.TripAnalyticsUseCase

import kotlin.jvm.functions.Function2

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TripAnalyticsUseCaseDefinition : Function2<Scope, ParametersHolder, TripAnalyticsUseCase> {
    /**
     * Unlike the others, this needs an analytics binding, not the repository.
     */
    override fun invoke(p1: Scope, p2: ParametersHolder): TripAnalyticsUseCase =
        TripAnalyticsUseCase(
            sender = p1.get(),
        )
}

/*
 * Creates the TripAnalyticsUseCase for Koin, resolving its sender argument by type from the
 * requesting scope and ignoring definition parameters; TripModule registers it as a single.
 */
package com.quasavio.ee.shared.trip.di

import com.quasavio.ee.shared.trip.domain.use_case.TripAnalyticsUseCase

import kotlin.jvm.functions.Function2

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TripAnalyticsUseCaseDefinition : Function2<Scope, ParametersHolder, TripAnalyticsUseCase> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): TripAnalyticsUseCase =
        TripAnalyticsUseCase(
            sender = scope.get(),
        )
}

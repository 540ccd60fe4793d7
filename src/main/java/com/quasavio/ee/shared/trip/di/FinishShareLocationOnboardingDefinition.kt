/*
 * Creates the FinishShareLocationOnboarding use case for Koin, ignoring any definition parameters
 * and resolving its repository argument by type from the requesting scope; TripModule registers it
 * as a single.
 */
package com.quasavio.ee.shared.trip.di

import com.quasavio.ee.shared.trip.domain.use_case.FinishShareLocationOnboarding

import kotlin.jvm.functions.Function2

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object FinishShareLocationOnboardingDefinition : Function2<Scope, ParametersHolder, FinishShareLocationOnboarding> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): FinishShareLocationOnboarding =
        FinishShareLocationOnboarding(
            repository = scope.get(),
        )
}

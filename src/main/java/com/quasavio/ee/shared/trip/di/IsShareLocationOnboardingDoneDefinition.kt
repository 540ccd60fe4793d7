/*
 * Creates the IsShareLocationOnboardingDone use case for Koin; definition parameters are ignored
 * and the repository argument comes from the requesting scope by type, and TripModule keeps one
 * shared instance.
 */
package com.quasavio.ee.shared.trip.di

import com.quasavio.ee.shared.trip.domain.use_case.IsShareLocationOnboardingDone

import kotlin.jvm.functions.Function2

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object IsShareLocationOnboardingDoneDefinition : Function2<Scope, ParametersHolder, IsShareLocationOnboardingDone> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): IsShareLocationOnboardingDone =
        IsShareLocationOnboardingDone(
            repository = scope.get(),
        )
}

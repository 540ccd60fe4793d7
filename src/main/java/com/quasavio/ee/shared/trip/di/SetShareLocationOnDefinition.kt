/*
 * Creates the SetShareLocationOn use case for Koin, ignoring definition parameters and resolving
 * its repository argument by type from the requesting scope; TripModule registers it as a single.
 */
package com.quasavio.ee.shared.trip.di

import com.quasavio.ee.shared.trip.domain.use_case.SetShareLocationOn

import kotlin.jvm.functions.Function2

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SetShareLocationOnDefinition : Function2<Scope, ParametersHolder, SetShareLocationOn> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): SetShareLocationOn =
        SetShareLocationOn(
            repository = scope.get(),
        )
}

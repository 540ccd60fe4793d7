/*
 * Creates the UpdateTipsAmount use case for Koin; definition parameters are ignored, and the
 * repository argument is resolved by type from the requesting scope, once, as a single.
 */
package com.quasavio.ee.shared.trip.di

import com.quasavio.ee.shared.trip.domain.use_case.UpdateTipsAmount

import kotlin.jvm.functions.Function2

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object UpdateTipsAmountDefinition : Function2<Scope, ParametersHolder, UpdateTipsAmount> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): UpdateTipsAmount =
        UpdateTipsAmount(
            repository = scope.get(),
        )
}

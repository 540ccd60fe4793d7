/*
 * Creates the GetIsShareLocationOnFlow use case for Koin; definition parameters are ignored and
 * the repository argument is resolved by type from the requesting scope, once, since TripModule
 * declares it single.
 */
package com.quasavio.ee.shared.trip.di

import com.quasavio.ee.shared.trip.domain.use_case.GetIsShareLocationOnFlow

import kotlin.jvm.functions.Function2

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GetIsShareLocationOnFlowDefinition : Function2<Scope, ParametersHolder, GetIsShareLocationOnFlow> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): GetIsShareLocationOnFlow =
        GetIsShareLocationOnFlow(
            repository = scope.get(),
        )
}

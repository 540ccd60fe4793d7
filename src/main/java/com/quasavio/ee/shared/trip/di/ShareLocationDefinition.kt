/*
 * Creates the ShareLocation use case for Koin; definition parameters are ignored, and the
 * repository argument is resolved by type from the requesting scope, once per application.
 */
package com.quasavio.ee.shared.trip.di

import com.quasavio.ee.shared.trip.domain.use_case.ShareLocation

import kotlin.jvm.functions.Function2

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ShareLocationDefinition : Function2<Scope, ParametersHolder, ShareLocation> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): ShareLocation =
        ShareLocation(
            repository = scope.get(),
        )
}

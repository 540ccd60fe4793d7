/*
 * Builds TripApiImpl from a client resolved by type from the requesting scope; TripModule exposes
 * it only as the TripApi interface, as a single.
 */
package com.quasavio.ee.shared.trip.di

import com.quasavio.ee.shared.trip.data.api.TripApi
import com.quasavio.ee.shared.trip.data.api.TripApiImpl

import kotlin.jvm.functions.Function2

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TripApiDefinition : Function2<Scope, ParametersHolder, TripApi> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): TripApi =
        TripApiImpl(
            client = scope.get(),
        )
}

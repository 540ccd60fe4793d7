/*
 * Builds an auto-search view model per request. Koin passes in the requesting scope and the
 * caller's parameters, and the ride id parameter becomes the trip id.
 */
package com.quasavio.ee.shared.trip.di

import com.quasavio.ee.shared.trip.presentation.auto_search.AutoSearchViewModel
import com.quasavio.ee.shared.trip.presentation.auto_search.AutoSearchViewModelImpl

import kotlin.jvm.functions.Function2

import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope

internal object AutoSearchViewModelDefinition : Function2<Scope, ParametersHolder, AutoSearchViewModel> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): AutoSearchViewModel {
        // The ride id is passed as the first definition parameter
        val rideId: Long = parameters.elementAt(0, Long::class)
        // For get<AutoSearchViewModel> { parametersOf(42L) } the result has tripId 42, and the log
        // is resolved with the class name as its one parameter.
        return AutoSearchViewModelImpl(
            tripId = rideId,
            getTripEventsFlow = scope.get(),
            log = scope.get { parametersOf("AutoSearchViewModel") },
        )
    }
}

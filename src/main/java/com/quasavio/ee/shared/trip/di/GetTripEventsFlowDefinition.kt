/*
 * Gives Koin a GetTripEventsFlow use case whose repository argument is the TripRepository resolved
 * from the scope with no qualifier. The passed ParametersHolder plays no part.
 */
package com.quasavio.ee.shared.trip.di

import com.quasavio.ee.shared.trip.domain.repository.TripRepository
import com.quasavio.ee.shared.trip.domain.use_case.GetTripEventsFlow
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GetTripEventsFlowDefinition : Function2<Scope, ParametersHolder, GetTripEventsFlow> {
    override fun invoke(scope: Scope, parameters: ParametersHolder) = GetTripEventsFlow(
        repository = scope.get<TripRepository>(qualifier = null, parameters = null),
    )
}

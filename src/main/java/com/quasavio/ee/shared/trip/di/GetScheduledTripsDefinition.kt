/*
 * Creates a GetScheduledTrips use case whose only dependency is the unqualified TripRepository
 * taken from the Koin scope. Koin throws if none is bound, and caller parameters are not read.
 */
package com.quasavio.ee.shared.trip.di

import com.quasavio.ee.shared.trip.domain.repository.TripRepository
import com.quasavio.ee.shared.trip.domain.use_case.GetScheduledTrips
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GetScheduledTripsDefinition : Function2<Scope, ParametersHolder, GetScheduledTrips> {
    override fun invoke(scope: Scope, parameters: ParametersHolder) = GetScheduledTrips(
        tripRepository = scope.get<TripRepository>(qualifier = null, parameters = null),
    )
}

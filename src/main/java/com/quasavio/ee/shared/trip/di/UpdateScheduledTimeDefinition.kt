/*
 * Builds an UpdateScheduledTime use case for Koin by resolving the unqualified TripRepository from
 * the scope. Because the object matches Koin's Scope-and-ParametersHolder definition shape, it can
 * be registered directly.
 */
package com.quasavio.ee.shared.trip.di

import com.quasavio.ee.shared.trip.domain.repository.TripRepository
import com.quasavio.ee.shared.trip.domain.use_case.UpdateScheduledTime
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object UpdateScheduledTimeDefinition : Function2<Scope, ParametersHolder, UpdateScheduledTime> {
    override fun invoke(scope: Scope, parameters: ParametersHolder) = UpdateScheduledTime(
        tripRepository = scope.get<TripRepository>(qualifier = null, parameters = null),
    )
}

/*
 * Builds a GetContractRideReasons use case for Koin. Its repository argument is the TripRepository
 * bound in the scope without a qualifier. The ParametersHolder is left unused, so each call
 * resolves the same dependency.
 */
package com.quasavio.ee.shared.trip.di

import com.quasavio.ee.shared.trip.domain.repository.TripRepository
import com.quasavio.ee.shared.trip.domain.use_case.GetContractRideReasons
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GetContractRideReasonsDefinition : Function2<Scope, ParametersHolder, GetContractRideReasons> {
    override fun invoke(scope: Scope, parameters: ParametersHolder) = GetContractRideReasons(
        repository = scope.get<TripRepository>(qualifier = null, parameters = null),
    )
}

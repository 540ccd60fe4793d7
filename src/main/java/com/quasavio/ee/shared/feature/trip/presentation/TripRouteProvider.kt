/*
 * Resolves GetTripRoute from Koin every time it is invoked, forwarding the qualifier and optional
 * parameters to the lookup.
 */
package com.quasavio.ee.shared.feature.trip.presentation

import com.quasavio.ee.shared.feature.trip.domain.use_case.GetTripRoute
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class TripRouteProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> Any? {
    override fun invoke(): Any? {
        // A KoinScopeComponent resolves through its own scope; any other component falls back to
        // the root scope.
        val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        return scope.get(GetTripRoute::class, qualifier, parameters)
    }
}

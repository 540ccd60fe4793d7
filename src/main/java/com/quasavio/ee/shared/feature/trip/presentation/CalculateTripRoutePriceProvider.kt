/*
 * Resolves CalculateTripRoutePrice from Koin on every invoke, looking it up in the component's
 * scope or, failing that, the root scope.
 */
package com.quasavio.ee.shared.feature.trip.presentation

import com.quasavio.ee.shared.feature.trip.domain.use_case.CalculateTripRoutePrice
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class CalculateTripRoutePriceProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> Any? {
    override fun invoke(): Any? {
        // Scope-aware components resolve from their own scope; any other KoinComponent falls back
        // to the shared root scope.
        val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        return scope.get(CalculateTripRoutePrice::class, qualifier, parameters)
    }
}

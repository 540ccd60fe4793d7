/*
 * Resolves ChangeTripRoute from Koin on each invoke, with the given qualifier and optional
 * parameters forwarded to the lookup.
 */
package com.quasavio.ee.shared.feature.trip.presentation

import com.quasavio.ee.shared.feature.trip.domain.use_case.ChangeTripRoute
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class ChangeTripRouteProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> Any? {
    override fun invoke(): Any? {
        // Only a KoinScopeComponent supplies its own scope; every other component resolves through
        // the root scope instead.
        val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        return scope.get(ChangeTripRoute::class, qualifier, parameters)
    }
}

/*
 * Resolves CancelTrip from Koin whenever invoked, passing the qualifier and parameter lambda
 * straight through to the scope lookup.
 */
package com.quasavio.ee.shared.feature.trip.presentation

import com.quasavio.ee.shared.feature.trip.domain.use_case.CancelTrip
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class CancelTripProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> Any? {
    override fun invoke(): Any? {
        // The component's own scope wins when it has one; otherwise the lookup goes to the root
        // scope of its Koin.
        val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        return scope.get(CancelTrip::class, qualifier, parameters)
    }
}

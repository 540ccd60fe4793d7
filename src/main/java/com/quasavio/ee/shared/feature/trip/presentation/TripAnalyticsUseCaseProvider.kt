/*
 * Resolves TripAnalyticsUseCase from Koin on every invoke, passing the qualifier and optional
 * parameter lambda to the lookup.
 */
package com.quasavio.ee.shared.feature.trip.presentation

import com.quasavio.ee.shared.trip.domain.use_case.TripAnalyticsUseCase
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class TripAnalyticsUseCaseProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> Any? {
    override fun invoke(): Any? {
        // The component's own scope is preferred; a component without one resolves through the
        // root scope of its Koin.
        val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        return scope.get(TripAnalyticsUseCase::class, qualifier, parameters)
    }
}

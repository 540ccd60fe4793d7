/*
 * Resolves GetUsTokensDetailsFlow from Koin on each invoke, passing the qualifier and optional
 * parameter lambda to the lookup.
 */
package com.quasavio.ee.shared.feature.trip.presentation

import com.quasavio.ee.shared.us_token.domain.use_case.GetUsTokensDetailsFlow
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class UsTokensDetailsFlowProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> Any? {
    override fun invoke(): Any? {
        // Scope-aware components use their own scope for this lookup; every other component uses
        // its Koin instance's root scope.
        val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        return scope.get(GetUsTokensDetailsFlow::class, qualifier, parameters)
    }
}

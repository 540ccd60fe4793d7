/*
 * Resolves a Kermit Logger from Koin each time it is invoked, with the qualifier and optional
 * parameters forwarded.
 */
package com.quasavio.ee.shared.feature.trip.presentation

import co.touchlab.kermit.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class LoggerProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> Any? {
    override fun invoke(): Any? {
        // Scope-aware components use their own scope, so scoped Logger definitions apply; others
        // fall back to the root scope.
        val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        return scope.get(Logger::class, qualifier, parameters)
    }
}

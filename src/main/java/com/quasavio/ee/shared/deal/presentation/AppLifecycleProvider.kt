/*
 * Resolves an AppLifecycle from Koin on every call rather than caching it, passing the stored
 * qualifier and parameter factory through unchanged.
 */
package com.quasavio.ee.shared.deal.presentation

import com.quasavio.ee.shared.core.domain.lifecycle.AppLifecycle

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class AppLifecycleProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> AppLifecycle {
    override operator fun invoke(): AppLifecycle {
        // Scoped components resolve inside their own scope; any other component falls back to the
        // Koin root scope.
        val scope = when (component) {
            is KoinScopeComponent -> component.scope
            else -> component.getKoin().scopeRegistry.rootScope
        }
        return scope.get(AppLifecycle::class, qualifier, parameters)
    }
}

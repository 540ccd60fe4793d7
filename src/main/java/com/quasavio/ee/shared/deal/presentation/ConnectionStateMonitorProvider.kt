/*
 * Resolves a ConnectionStateMonitor from Koin each time it is invoked, so no instance is held
 * here; the qualifier and parameter factory are forwarded as given.
 */
package com.quasavio.ee.shared.deal.presentation

import com.quasavio.ee.shared.core.data.network.ConnectionStateMonitor

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class ConnectionStateMonitorProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> ConnectionStateMonitor {
    override operator fun invoke(): ConnectionStateMonitor {
        // A scoped component supplies its own scope; any other component uses the Koin root scope.
        val scope = when (component) {
            is KoinScopeComponent -> component.scope
            else -> component.getKoin().scopeRegistry.rootScope
        }
        return scope.get(ConnectionStateMonitor::class, qualifier, parameters)
    }
}

/*
 * Provides the Logger by asking Koin on each invoke, with the scope chosen by whether the
 * component is a KoinScopeComponent and the stored qualifier selecting which Logger definition
 * applies.
 */
package com.quasavio.ee.shared.feature.app.presentation

import co.touchlab.kermit.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class AppViewModelImplInject15(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : Function0<Logger> {
    override fun invoke(): Logger =
        (
            (
                if (component is KoinScopeComponent) {
                    component.scope
                } else {
                    // Root-scope fallback for components that carry no scope of their own.
                    component.getKoin().scopeRegistry.rootScope
                }
                )
        )
            .get<Logger>(Logger::class, qualifier, parameters)
}

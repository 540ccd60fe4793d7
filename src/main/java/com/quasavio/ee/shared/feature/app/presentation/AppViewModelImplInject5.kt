/*
 * Gives access to AppLifecycle through a deferred Koin lookup, made on each invoke against the
 * component's scope or the root scope, with the stored qualifier and parameters.
 */
package com.quasavio.ee.shared.feature.app.presentation

import com.quasavio.ee.shared.core.domain.lifecycle.AppLifecycle
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class AppViewModelImplInject5(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : Function0<AppLifecycle> {
    override fun invoke(): AppLifecycle =
        (
            (
                if (component is KoinScopeComponent) {
                    // Scope components resolve here, so definitions bound to that scope can be
                    // found.
                    component.scope
                } else {
                    component.getKoin().scopeRegistry.rootScope
                }
                )
        )
            .get<AppLifecycle>(AppLifecycle::class, qualifier, parameters)
}

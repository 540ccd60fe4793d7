/*
 * Hands out the ErrorManager through a Koin lookup performed at call time, so the instance comes
 * from whichever scope the component exposes, falling back to root when it exposes none.
 */
package com.quasavio.ee.shared.feature.app.presentation

import com.quasavio.ee.shared.core.domain.errors.ErrorManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class AppViewModelImplInject14(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : Function0<ErrorManager> {
    /**
     * If Koin has no matching definition for the type and qualifier, get throws instead of
     * returning null.
     */
    override fun invoke(): ErrorManager =
        (
            (
                if (component is KoinScopeComponent) {
                    component.scope
                } else {
                    component.getKoin().scopeRegistry.rootScope
                }
                )
        )
            .get<ErrorManager>(ErrorManager::class, qualifier, parameters)
}

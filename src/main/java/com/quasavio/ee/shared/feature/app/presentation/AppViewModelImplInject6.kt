/*
 * Resolves GetUsTokenEventsFlow from Koin only when invoked: scope components look it up in their
 * own scope, other components in the root scope, using the qualifier and parameters given at
 * construction.
 */
package com.quasavio.ee.shared.feature.app.presentation

import com.quasavio.ee.shared.us_token.domain.use_case.GetUsTokenEventsFlow
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class AppViewModelImplInject6(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : Function0<GetUsTokenEventsFlow> {
    /**
     * Nothing is kept here, so whether two calls return the same object depends on the
     * definition's kind.
     */
    override fun invoke(): GetUsTokenEventsFlow =
        (
            (
                if (component is KoinScopeComponent) {
                    component.scope
                } else {
                    component.getKoin().scopeRegistry.rootScope
                }
                )
        )
            .get<GetUsTokenEventsFlow>(GetUsTokenEventsFlow::class, qualifier, parameters)
}

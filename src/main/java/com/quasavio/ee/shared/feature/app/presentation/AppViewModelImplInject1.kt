/*
 * Supplies a HasActiveSessionFlow on demand by resolving it from Koin at call time, so
 * construction never touches the container and lookup errors surface only when invoked.
 */
package com.quasavio.ee.shared.feature.app.presentation

import com.quasavio.ee.shared.account.domain.use_case.HasActiveSessionFlow
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class AppViewModelImplInject1(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : Function0<HasActiveSessionFlow> {
    override fun invoke(): HasActiveSessionFlow =
        (
            (
                if (component is KoinScopeComponent) {
                    // A scope component resolves from its own scope, where its scoped definitions
                    // live.
                    component.scope
                } else {
                    // Otherwise the lookup goes to the root scope of the component's Koin
                    // instance.
                    component.getKoin().scopeRegistry.rootScope
                }
                )
        )
            .get<HasActiveSessionFlow>(HasActiveSessionFlow::class, qualifier, parameters)
}

/*
 * Obtains SendPong from Koin each time it is invoked, choosing the component's scope if it has one
 * and the root scope otherwise.
 */
package com.quasavio.ee.shared.feature.app.presentation

import com.quasavio.ee.shared.core.domain.use_case.SendPong
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class AppViewModelImplInject7(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : Function0<SendPong> {
    override fun invoke(): SendPong =
        (
            (
                if (component is KoinScopeComponent) {
                    component.scope
                } else {
                    // Used for plain KoinComponents, which have no scope of their own; resolution
                    // happens in the root scope.
                    component.getKoin().scopeRegistry.rootScope
                }
                )
        )
            .get<SendPong>(SendPong::class, qualifier, parameters)
}

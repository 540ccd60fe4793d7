/*
 * Looks up GetProfileFlow in Koin at call time, from the component's own scope when it is a
 * KoinScopeComponent and from the root scope of its Koin instance otherwise.
 */
package com.quasavio.ee.shared.feature.app.presentation

import com.quasavio.ee.shared.account.domain.use_case.GetProfileFlow
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Resolves GetProfileFlow on each invoke; the parameters lambda, when non-null, supplies the
 * definition's parameters.
 */
internal class AppViewModelImplInject4(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : Function0<GetProfileFlow> {
    /**
     * A null qualifier selects the unqualified GetProfileFlow definition; a missing definition
     * makes get throw.
     */
    override fun invoke(): GetProfileFlow =
        (
            (
                if (component is KoinScopeComponent) {
                    component.scope
                } else {
                    component.getKoin().scopeRegistry.rootScope
                }
                )
        )
            .get<GetProfileFlow>(GetProfileFlow::class, qualifier, parameters)
}

/*
 * Lazily resolves GetTokenConfigUseCase: invoke picks the component's scope or, failing that, the
 * root scope, and asks it for this type under the stored qualifier and parameters.
 */
package com.quasavio.ee.shared.feature.app.presentation

import com.quasavio.ee.shared.account.domain.use_case.GetTokenConfigUseCase
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class AppViewModelImplInject2(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : Function0<GetTokenConfigUseCase> {
    /**
     * Qualifier and parameters are fixed at construction, so every call resolves with the same
     * ones.
     */
    override fun invoke(): GetTokenConfigUseCase =
        (
            (
                if (component is KoinScopeComponent) {
                    component.scope
                } else {
                    component.getKoin().scopeRegistry.rootScope
                }
                )
        )
            .get<GetTokenConfigUseCase>(GetTokenConfigUseCase::class, qualifier, parameters)
}

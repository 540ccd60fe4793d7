/*
 * Gets ApplyPromoCodeUseCase from Koin lazily: every invoke repeats the scope choice and the typed
 * lookup, so a missing definition only fails when the use case is first requested.
 */
package com.quasavio.ee.shared.feature.app.presentation

import com.quasavio.ee.shared.promo.domain.use_case.ApplyPromoCodeUseCase
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class AppViewModelImplInject12(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : Function0<ApplyPromoCodeUseCase> {
    override fun invoke(): ApplyPromoCodeUseCase =
        (
            (
                if (component is KoinScopeComponent) {
                    component.scope
                } else {
                    // A component without its own scope resolves from its Koin instance's root
                    // scope.
                    component.getKoin().scopeRegistry.rootScope
                }
                )
        )
            .get<ApplyPromoCodeUseCase>(ApplyPromoCodeUseCase::class, qualifier, parameters)
}

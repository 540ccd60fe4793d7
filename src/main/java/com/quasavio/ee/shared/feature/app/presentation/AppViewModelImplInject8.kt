/*
 * Supplies RefreshTokensInFuture by a Koin lookup run inside invoke, so creating this supplier
 * never resolves anything and any resolution failure is raised to the first caller.
 */
package com.quasavio.ee.shared.feature.app.presentation

import com.quasavio.ee.shared.feature.app.domain.RefreshTokensInFuture
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class AppViewModelImplInject8(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : Function0<RefreshTokensInFuture> {
    override fun invoke(): RefreshTokensInFuture =
        (
            (
                if (component is KoinScopeComponent) {
                    // Scope components use their own scope for the lookup.
                    component.scope
                } else {
                    // Every other component uses the root scope.
                    component.getKoin().scopeRegistry.rootScope
                }
                )
        )
            .get<RefreshTokensInFuture>(RefreshTokensInFuture::class, qualifier, parameters)
}

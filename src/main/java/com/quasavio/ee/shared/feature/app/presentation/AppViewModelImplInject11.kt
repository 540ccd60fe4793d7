/*
 * Defers getting IsCommunicationPreferencesOnboardingRequiredFlow until invoke, choosing the
 * lookup scope from the component's kind and passing the stored qualifier and optional parameters
 * through to Koin.
 */
package com.quasavio.ee.shared.feature.app.presentation

import com.quasavio.ee.shared.account.domain.use_case.IsCommunicationPreferencesOnboardingRequiredFlow
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class AppViewModelImplInject11(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : Function0<IsCommunicationPreferencesOnboardingRequiredFlow> {
    /**
     * With a null qualifier the unqualified definition is used; with null parameters the
     * definition receives none.
     */
    override fun invoke(): IsCommunicationPreferencesOnboardingRequiredFlow =
        (
            (
                if (component is KoinScopeComponent) {
                    // Scope components read from their own scope, so definitions scoped to it are
                    // reachable.
                    component.scope
                } else {
                    component.getKoin().scopeRegistry.rootScope
                }
                )
        )
            .get<IsCommunicationPreferencesOnboardingRequiredFlow>(IsCommunicationPreferencesOnboardingRequiredFlow::class, qualifier, parameters)
}

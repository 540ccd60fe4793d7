/*
 * Gives callers an UpdateNeed via Function0, resolving it from Koin each time invoke runs.
 */
package com.quasavio.ee.shared.deal.presentation

import com.quasavio.ee.shared.deal.domain.use_case.UpdateNeed
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

public class InjectUpdateNeed(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : Function0<UpdateNeed> {
    /**
     * KoinScopeComponent instances resolve within their own scope, while any other KoinComponent
     * falls back to its Koin root scope.
     */
    override operator fun invoke() = (when (component) {
        is KoinScopeComponent -> component.scope
        else -> component.getKoin().scopeRegistry.rootScope
    }).get<UpdateNeed>(qualifier, parameters)
}

/*
 * Wraps a Koin lookup of CreateNeed in a Function0, deferring resolution until a caller invokes
 * it.
 */
package com.quasavio.ee.shared.deal.presentation

import com.quasavio.ee.shared.deal.domain.use_case.CreateNeed
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

public class InjectCreateNeed(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : Function0<CreateNeed> {
    /**
     * Qualifier and parameters pass straight to get; a KoinScopeComponent is searched in its own
     * scope, anything else in the root scope.
     */
    override operator fun invoke() = (when (component) {
        is KoinScopeComponent -> component.scope
        else -> component.getKoin().scopeRegistry.rootScope
    }).get<CreateNeed>(qualifier, parameters)
}

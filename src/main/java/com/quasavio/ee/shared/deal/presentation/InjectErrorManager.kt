/*
 * Provides an ErrorManager through a deferred Koin lookup, run once per invoke rather than when
 * this object is built.
 */
package com.quasavio.ee.shared.deal.presentation

import com.quasavio.ee.shared.core.domain.errors.ErrorManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

public class InjectErrorManager(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : Function0<ErrorManager> {
    /**
     * The when picks the component's own scope if it has one, otherwise the root scope, before
     * calling get.
     */
    override operator fun invoke() = (when (component) {
        is KoinScopeComponent -> component.scope
        else -> component.getKoin().scopeRegistry.rootScope
    }).get<ErrorManager>(qualifier, parameters)
}

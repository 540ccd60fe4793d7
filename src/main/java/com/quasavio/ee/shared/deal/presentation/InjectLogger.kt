/*
 * Fetches a Kermit Logger from Koin whenever invoked, matching the optional qualifier and
 * parameters given at construction.
 */
package com.quasavio.ee.shared.deal.presentation

import co.touchlab.kermit.Logger
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

public class InjectLogger(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : Function0<Logger> {
    /**
     * Scope lookup goes to the component's scope when it is a KoinScopeComponent, otherwise to the
     * root scope.
     */
    override operator fun invoke() = (when (component) {
        is KoinScopeComponent -> component.scope
        else -> component.getKoin().scopeRegistry.rootScope
    }).get<Logger>(qualifier, parameters)
}

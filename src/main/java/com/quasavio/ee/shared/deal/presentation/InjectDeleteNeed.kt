/*
 * Supplies DeleteNeed on demand: each invoke asks Koin for it using the stored component,
 * qualifier and parameters.
 */
package com.quasavio.ee.shared.deal.presentation

import com.quasavio.ee.shared.deal.domain.use_case.DeleteNeed
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

public class InjectDeleteNeed(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : Function0<DeleteNeed> {
    /**
     * A null qualifier selects the unqualified definition; the scope depends on whether the
     * component implements KoinScopeComponent, else rootScope is used.
     */
    override operator fun invoke() = (when (component) {
        is KoinScopeComponent -> component.scope
        else -> component.getKoin().scopeRegistry.rootScope
    }).get<DeleteNeed>(qualifier, parameters)
}

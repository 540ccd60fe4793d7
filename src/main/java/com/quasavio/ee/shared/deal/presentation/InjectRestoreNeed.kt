/*
 * Returns RestoreNeed from Koin on every invoke, so construction never touches the container.
 */
package com.quasavio.ee.shared.deal.presentation

import com.quasavio.ee.shared.deal.domain.use_case.RestoreNeed
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

public class InjectRestoreNeed(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : Function0<RestoreNeed> {
    /**
     * Null parameters mean no injection parameters are supplied; the when chooses the component
     * scope or the root scope for the get.
     */
    override operator fun invoke() = (when (component) {
        is KoinScopeComponent -> component.scope
        else -> component.getKoin().scopeRegistry.rootScope
    }).get<RestoreNeed>(qualifier, parameters)
}

/*
 * Resolves GetNeed from Koin on each call, letting consumers hold a plain Function0 instead of the
 * component.
 */
package com.quasavio.ee.shared.deal.presentation

import com.quasavio.ee.shared.deal.domain.use_case.GetNeed
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

public class InjectGetNeed(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : Function0<GetNeed> {
    /**
     * Lookup fails at invoke time, not at construction, if no GetNeed definition matches the
     * chosen scope and qualifier.
     */
    override operator fun invoke() = (when (component) {
        is KoinScopeComponent -> component.scope
        else -> component.getKoin().scopeRegistry.rootScope
    }).get<GetNeed>(qualifier, parameters)
}

/*
 * Looks up an AcceptNeedOffer from Koin every time this Function0 is invoked, so the dependency is
 * fetched lazily rather than at construction.
 */
package com.quasavio.ee.shared.deal.presentation

import com.quasavio.ee.shared.deal.domain.use_case.AcceptNeedOffer
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

public class InjectAcceptNeedOffer(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : Function0<AcceptNeedOffer> {
    /**
     * Scope components resolve from their own scope; other components use the root scope of their
     * Koin instance.
     */
    override operator fun invoke() = (when (component) {
        is KoinScopeComponent -> component.scope
        else -> component.getKoin().scopeRegistry.rootScope
    }).get<AcceptNeedOffer>(qualifier, parameters)
}

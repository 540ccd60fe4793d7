/*
 * Defers fetching GetNeedOffers from Koin until invoke, with the qualifier and parameters fixed at
 * construction.
 */
package com.quasavio.ee.shared.deal.presentation

import com.quasavio.ee.shared.deal.domain.use_case.GetNeedOffers
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

public class InjectGetNeedOffers(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?,
) : Function0<GetNeedOffers> {
    /**
     * Scoped components resolve through their own scope; plain KoinComponents go to the root scope
     * of their Koin instance.
     */
    override operator fun invoke() = (when (component) {
        is KoinScopeComponent -> component.scope
        else -> component.getKoin().scopeRegistry.rootScope
    }).get<GetNeedOffers>(qualifier, parameters)
}

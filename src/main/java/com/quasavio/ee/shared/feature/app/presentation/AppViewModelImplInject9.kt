/*
 * Picks the Koin scope for RefreshDealConfig on each invoke, the component's own scope when it is
 * a KoinScopeComponent and the root scope otherwise, then resolves the type there.
 */
package com.quasavio.ee.shared.feature.app.presentation

import com.quasavio.ee.shared.deal.domain.use_case.RefreshDealConfig
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Supplies RefreshDealConfig lazily; a null parameters lambda passes none to the definition.
 */
internal class AppViewModelImplInject9(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : Function0<RefreshDealConfig> {
    /**
     * A null qualifier means the unqualified definition; if none matches, Koin's get throws.
     */
    override fun invoke(): RefreshDealConfig =
        (
            (
                if (component is KoinScopeComponent) {
                    component.scope
                } else {
                    component.getKoin().scopeRegistry.rootScope
                }
                )
        )
            .get<RefreshDealConfig>(RefreshDealConfig::class, qualifier, parameters)
}

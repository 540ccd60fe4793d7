/*
 * Resolves GetTripCancelChargeInfo from Koin each time it is invoked, forwarding the qualifier and
 * optional parameters unchanged.
 */
package com.quasavio.ee.shared.feature.trip.presentation

import com.quasavio.ee.shared.feature.trip.domain.use_case.GetTripCancelChargeInfo
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class TripCancelChargeInfoProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> Any? {
    override fun invoke(): Any? {
        // Scoped components look in their own scope first; plain KoinComponents go straight to the
        // shared root scope.
        val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        return scope.get(GetTripCancelChargeInfo::class, qualifier, parameters)
    }
}

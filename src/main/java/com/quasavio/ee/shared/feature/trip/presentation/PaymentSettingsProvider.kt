/*
 * Resolves GetPaymentSettings from Koin every time it is invoked, choosing the scope from the kind
 * of component it holds.
 */
package com.quasavio.ee.shared.feature.trip.presentation

import com.quasavio.ee.shared.payment.domain.use_case.GetPaymentSettings
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * The optional parameters lambda is passed through unchanged to the Koin lookup.
 */
class PaymentSettingsProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> Any? {
    override fun invoke(): Any? {
        // A KoinScopeComponent contributes its own scope; for any other component the root scope
        // of the same Koin instance is searched.
        val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        // Koin throws here when no GetPaymentSettings definition matches the qualifier.
        return scope.get(GetPaymentSettings::class, qualifier, parameters)
    }
}

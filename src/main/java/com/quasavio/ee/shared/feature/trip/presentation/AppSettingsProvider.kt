/*
 * Resolves GetAppSettings from Koin each time it is invoked, forwarding the given qualifier and
 * optional parameters to the lookup.
 */
package com.quasavio.ee.shared.feature.trip.presentation

import com.quasavio.ee.shared.core.domain.use_case.GetAppSettings
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class AppSettingsProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> Any? {
    override fun invoke(): Any? {
        // A component that is not a KoinScopeComponent has no own scope, so its Koin instance's
        // root scope is used.
        val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        return scope.get(GetAppSettings::class, qualifier, parameters)
    }
}

/*
 * Resolves TripLegacyRepository from Koin on each invoke, using the given qualifier and optional
 * parameter lambda for the lookup.
 */
package com.quasavio.ee.shared.feature.trip.presentation

import com.quasavio.ee.shared.trip.domain.repository.TripLegacyRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class TripLegacyRepositoryProvider(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> Any? {
    override fun invoke(): Any? {
        // When the component is scope-aware its scope is searched; otherwise the root scope of its
        // Koin instance is used.
        val scope = if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope
        return scope.get(TripLegacyRepository::class, qualifier, parameters)
    }
}

/*
 * Fetches GetAppSettings from Koin whenever invoked, reading from the component's own scope if it
 * is a KoinScopeComponent and from the root scope if not.
 */
package com.quasavio.ee.shared.feature.app.presentation

import com.quasavio.ee.shared.core.domain.use_case.GetAppSettings
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class AppViewModelImplInject3(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : Function0<GetAppSettings> {
    /**
     * The scope is chosen on every call, not once, so each invoke reads the component's scope
     * property afresh.
     */
    override fun invoke(): GetAppSettings =
        (
            (
                if (component is KoinScopeComponent) {
                    component.scope
                } else {
                    component.getKoin().scopeRegistry.rootScope
                }
                )
        )
            .get<GetAppSettings>(GetAppSettings::class, qualifier, parameters)
}

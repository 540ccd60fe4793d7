/*
 * Resolves SyncPushNotificationTokenUseCase from Koin each time it is invoked, using the caller's
 * own scope for scope components and the root scope otherwise, then looking the type up with the
 * stored qualifier and parameters.
 */
package com.quasavio.ee.shared.feature.app.presentation

import com.quasavio.ee.shared.feature.notification.domain.use_case.SyncPushNotificationTokenUseCase
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class AppViewModelImplInject10(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : Function0<SyncPushNotificationTokenUseCase> {
    /**
     * No result is cached here; whether repeated calls share one instance depends on how the
     * definition is declared.
     */
    override fun invoke(): SyncPushNotificationTokenUseCase =
        (
            (
                if (component is KoinScopeComponent) {
                    component.scope
                } else {
                    component.getKoin().scopeRegistry.rootScope
                }
                )
        )
            .get<SyncPushNotificationTokenUseCase>(SyncPushNotificationTokenUseCase::class, qualifier, parameters)
}

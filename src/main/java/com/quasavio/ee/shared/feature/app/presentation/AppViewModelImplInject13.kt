/*
 * Resolves the ChatService from Koin on each invoke, using the component's scope when it has one
 * and the root scope otherwise, with the held qualifier and parameters.
 */
package com.quasavio.ee.shared.feature.app.presentation

import com.quasavio.ee.shared.chat.domain.service.ChatService
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class AppViewModelImplInject13(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : Function0<ChatService> {
    override fun invoke(): ChatService =
        (
            (
                if (component is KoinScopeComponent) {
                    // Scope components look the ChatService up in their own scope rather than the
                    // root.
                    component.scope
                } else {
                    component.getKoin().scopeRegistry.rootScope
                }
                )
        )
            .get<ChatService>(ChatService::class, qualifier, parameters)
}

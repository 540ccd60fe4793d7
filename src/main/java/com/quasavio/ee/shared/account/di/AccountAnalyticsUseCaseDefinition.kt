/*
 * Koin definition producing AccountAnalyticsUseCase, where sender and appInfo are each looked up
 * in the scope by the type the constructor expects and the call parameters go unused.
 */
package com.quasavio.ee.shared.account.di

import com.quasavio.ee.shared.account.domain.use_case.AccountAnalyticsUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AccountAnalyticsUseCaseDefinition : Function2<Scope, ParametersHolder, AccountAnalyticsUseCase> {
    override fun invoke(koinScope: Scope, params: ParametersHolder): AccountAnalyticsUseCase =
        AccountAnalyticsUseCase(
            sender = koinScope.get(),
            appInfo = koinScope.get(),
        )
}

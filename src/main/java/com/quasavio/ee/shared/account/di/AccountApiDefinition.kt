/*
 * Koin definition for AccountApi that returns an AccountApiImpl wired with two HTTP clients taken
 * from the scope.
 */
package com.quasavio.ee.shared.account.di

import com.quasavio.ee.shared.account.data.api.AccountApi
import com.quasavio.ee.shared.account.data.api.AccountApiImpl
import com.quasavio.ee.shared.core.di.CoreModule
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AccountApiDefinition : Function2<Scope, ParametersHolder, AccountApi> {
    override fun invoke(koinScope: Scope, params: ParametersHolder): AccountApi = AccountApiImpl(
            unauthorizedClient = koinScope.get(CoreModule.unauthorizedHttpClientQualifier),
            client = koinScope.get(),
        )
}

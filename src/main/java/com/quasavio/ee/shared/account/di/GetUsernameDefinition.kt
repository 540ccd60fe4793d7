/*
 * Koin definition that builds GetUsername around a repository resolved from the scope, leaving the
 * passed parameters unused.
 */
package com.quasavio.ee.shared.account.di

import com.quasavio.ee.shared.account.domain.use_case.GetUsername
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GetUsernameDefinition : Function2<Scope, ParametersHolder, GetUsername> {
    override fun invoke(koinScope: Scope, params: ParametersHolder): GetUsername =
        GetUsername(
            repository = koinScope.get(),
        )
}

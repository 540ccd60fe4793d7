/*
 * Koin definition that creates IsProfileDataFilled, resolving its getProfile and isValidEmail
 * dependencies from the scope by the constructor's parameter types and ignoring the passed
 * parameters.
 */
package com.quasavio.ee.shared.account.di

import com.quasavio.ee.shared.account.domain.use_case.IsProfileDataFilled
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object IsProfileDataFilledDefinition : Function2<Scope, ParametersHolder, IsProfileDataFilled> {
    override fun invoke(koinScope: Scope, params: ParametersHolder): IsProfileDataFilled =
        IsProfileDataFilled(
            getProfile = koinScope.get(),
            isValidEmail = koinScope.get(),
        )
}

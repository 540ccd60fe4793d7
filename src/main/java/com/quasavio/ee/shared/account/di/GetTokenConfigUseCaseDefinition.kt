/*
 * Koin definition that creates GetTokenConfigUseCase, obtaining its repository from the scope by
 * the constructor's parameter type and ignoring the passed parameters.
 */
package com.quasavio.ee.shared.account.di

import com.quasavio.ee.shared.account.domain.use_case.GetTokenConfigUseCase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GetTokenConfigUseCaseDefinition : Function2<Scope, ParametersHolder, GetTokenConfigUseCase> {
    override fun invoke(koinScope: Scope, params: ParametersHolder): GetTokenConfigUseCase =
        GetTokenConfigUseCase(
            repository = koinScope.get(),
        )
}

/*
 * Koin definition that returns GetProfileFlow with its repository resolved from the scope,
 * ignoring the passed parameters.
 */
package com.quasavio.ee.shared.account.di

import com.quasavio.ee.shared.account.domain.use_case.GetProfileFlow
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GetProfileFlowDefinition : Function2<Scope, ParametersHolder, GetProfileFlow> {
    override fun invoke(koinScope: Scope, params: ParametersHolder): GetProfileFlow =
        GetProfileFlow(repository = koinScope.get())
}

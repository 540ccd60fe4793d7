/*
 * Koin factory function that builds a GetUsTokensDetailsFlow use case from the UsTokenRepository
 * in the resolving scope; passed parameters are ignored.
 */
package com.quasavio.ee.shared.us_token.di

import com.quasavio.ee.shared.us_token.domain.repository.UsTokenRepository
import com.quasavio.ee.shared.us_token.domain.use_case.GetUsTokensDetailsFlow
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GetUsTokensDetailsFlowDefinition :
    Function2<Scope, ParametersHolder, GetUsTokensDetailsFlow> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): GetUsTokensDetailsFlow {
        // The repository is resolved from the scope on each invocation, so a missing binding
        // surfaces only when this use case is first requested.
        return GetUsTokensDetailsFlow(scope.get<UsTokenRepository>())
    }
}

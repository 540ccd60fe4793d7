/*
 * Koin factory function that builds a FinishTokenOnboarding use case from the UsTokenRepository
 * found in the resolving scope; passed parameters are ignored.
 */
package com.quasavio.ee.shared.us_token.di

import com.quasavio.ee.shared.us_token.domain.repository.UsTokenRepository
import com.quasavio.ee.shared.us_token.domain.use_case.FinishTokenOnboarding
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object FinishTokenOnboardingDefinition : Function2<Scope, ParametersHolder, FinishTokenOnboarding> {

    override fun invoke(scope: Scope, parameters: ParametersHolder): FinishTokenOnboarding {
        // The repository is looked up on every call, so a missing binding fails only when this
        // runs.
        return FinishTokenOnboarding(scope.get<UsTokenRepository>())
    }
}

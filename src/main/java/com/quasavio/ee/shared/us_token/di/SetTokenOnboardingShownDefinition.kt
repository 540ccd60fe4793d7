/*
 * Koin definition that creates SetTokenOnboardingShown around the UsTokenRepository resolved from
 * the calling scope. Injection parameters are ignored, so the repository is its only dependency.
 */
package com.quasavio.ee.shared.us_token.di

import com.quasavio.ee.shared.us_token.domain.repository.UsTokenRepository
import com.quasavio.ee.shared.us_token.domain.use_case.SetTokenOnboardingShown
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SetTokenOnboardingShownDefinition :
    Function2<Scope, ParametersHolder, SetTokenOnboardingShown> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): SetTokenOnboardingShown {
        return SetTokenOnboardingShown(
            scope.get<UsTokenRepository>(),
        )
    }
}

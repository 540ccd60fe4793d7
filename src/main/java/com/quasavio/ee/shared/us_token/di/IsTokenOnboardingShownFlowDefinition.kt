/*
 * Builds IsTokenOnboardingShownFlow for Koin by getting UsTokenRepository from the requesting
 * scope. The Function2 shape matches a Koin definition lambda, and any injection parameters go
 * unused.
 */
package com.quasavio.ee.shared.us_token.di

import com.quasavio.ee.shared.us_token.domain.repository.UsTokenRepository
import com.quasavio.ee.shared.us_token.domain.use_case.IsTokenOnboardingShownFlow
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object IsTokenOnboardingShownFlowDefinition :
    Function2<Scope, ParametersHolder, IsTokenOnboardingShownFlow> {
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): IsTokenOnboardingShownFlow {
        return IsTokenOnboardingShownFlow(
            scope.get<UsTokenRepository>(),
        )
    }
}

/*
 * Builds the FinishHowItWorksOnboarding use case from the MarketplaceRepository in the Koin scope,
 * in the Scope-plus-parameters function shape that Koin accepts as a definition.
 */
package com.quasavio.ee.shared.us_token.di

import com.quasavio.ee.shared.us_token.domain.repository.MarketplaceRepository
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.FinishHowItWorksOnboarding

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object FinishHowItWorksOnboardingFactory :
    Function2<Scope, ParametersHolder, FinishHowItWorksOnboarding> {
    /**
     * Caller parameters are ignored, and resolution throws if the scope cannot supply a
     * MarketplaceRepository.
     */
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): FinishHowItWorksOnboarding =
        FinishHowItWorksOnboarding(
            marketplaceRepository = scope.get<MarketplaceRepository>(),
        )
}

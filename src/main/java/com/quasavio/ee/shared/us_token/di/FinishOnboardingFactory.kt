/*
 * Supplies FinishOnboarding to Koin by wiring it to the scope's MarketplaceRepository; the object
 * holds no state, so one factory serves every resolution.
 */
package com.quasavio.ee.shared.us_token.di

import com.quasavio.ee.shared.us_token.domain.repository.MarketplaceRepository
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.FinishOnboarding

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object FinishOnboardingFactory :
    Function2<Scope, ParametersHolder, FinishOnboarding> {
    /**
     * Ignores the parameters and constructs a new use case on each call.
     */
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): FinishOnboarding =
        FinishOnboarding(
            marketplaceRepository = scope.get<MarketplaceRepository>(),
        )
}

/*
 * Constructs IsHowItWorksOnboardingDone for Koin around the scope's MarketplaceRepository and
 * ignores any passed parameters.
 */
package com.quasavio.ee.shared.us_token.di

import com.quasavio.ee.shared.us_token.domain.repository.MarketplaceRepository
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.IsHowItWorksOnboardingDone

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object IsHowItWorksOnboardingDoneFactory :
    Function2<Scope, ParametersHolder, IsHowItWorksOnboardingDone> {
    /**
     * Each call yields a fresh use case, so any sharing comes only from how the
     * MarketplaceRepository itself is registered.
     */
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): IsHowItWorksOnboardingDone =
        IsHowItWorksOnboardingDone(
            marketplaceRepository = scope.get<MarketplaceRepository>(),
        )
}

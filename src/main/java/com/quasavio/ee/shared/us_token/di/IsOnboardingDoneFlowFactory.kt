/*
 * Constructs IsOnboardingDoneFlow from the scope's MarketplaceRepository;
 * GetIsNewFeatureFlowFactory resolves this use case, so the instance built here feeds that flow.
 */
package com.quasavio.ee.shared.us_token.di

import com.quasavio.ee.shared.us_token.domain.repository.MarketplaceRepository
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.IsOnboardingDoneFlow

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object IsOnboardingDoneFlowFactory :
    Function2<Scope, ParametersHolder, IsOnboardingDoneFlow> {
    /**
     * The parameters holder is ignored, and only the repository is resolved.
     */
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): IsOnboardingDoneFlow =
        IsOnboardingDoneFlow(
            marketplaceRepository = scope.get<MarketplaceRepository>(),
        )
}

/*
 * Creates GetIsNewFeature for Koin from two scope dependencies, the GetAppSettings use case and
 * the MarketplaceRepository, passed by name so constructor parameter order does not matter.
 */
package com.quasavio.ee.shared.us_token.di

import com.quasavio.ee.shared.core.domain.use_case.GetAppSettings
import com.quasavio.ee.shared.us_token.domain.repository.MarketplaceRepository
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.GetIsNewFeature

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GetIsNewFeatureFactory :
    Function2<Scope, ParametersHolder, GetIsNewFeature> {
    /**
     * Both dependencies are looked up on every call, and the passed parameters are unused.
     */
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): GetIsNewFeature =
        GetIsNewFeature(
            getAppSettings = scope.get<GetAppSettings>(),
            marketplaceRepository = scope.get<MarketplaceRepository>(),
        )
}

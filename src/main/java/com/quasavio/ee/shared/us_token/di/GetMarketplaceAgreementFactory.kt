/*
 * Provides GetMarketplaceAgreement to Koin; unlike the factories beside it, it depends on the
 * AccountRepository instead of the MarketplaceRepository.
 */
package com.quasavio.ee.shared.us_token.di

import com.quasavio.ee.shared.account.domain.repository.AccountRepository
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.GetMarketplaceAgreement

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GetMarketplaceAgreementFactory :
    Function2<Scope, ParametersHolder, GetMarketplaceAgreement> {
    /**
     * Parameters are unused, and a missing AccountRepository makes the lookup throw.
     */
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder,
    ): GetMarketplaceAgreement =
        GetMarketplaceAgreement(
            accountRepository = scope.get<AccountRepository>(),
        )
}

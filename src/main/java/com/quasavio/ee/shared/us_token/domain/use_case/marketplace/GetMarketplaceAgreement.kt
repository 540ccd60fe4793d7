/*
 * Fetches the first unaccepted agreement of the marketplace type from the account repository and
 * copies its id, title and content into a MarketplaceAgreement.
 */
package com.quasavio.ee.shared.us_token.domain.use_case.marketplace

import com.quasavio.ee.shared.account.domain.model.AgreementType
import com.quasavio.ee.shared.account.domain.repository.AccountRepository
import com.quasavio.ee.shared.us_token.domain.model.marketplace.MarketplaceAgreement

class GetMarketplaceAgreement(
    private val accountRepository: AccountRepository
) {

    suspend operator fun invoke(): Result<MarketplaceAgreement?> {
        // An empty list gives a successful null, so callers can tell "nothing to accept" apart
        // from a failed lookup. Later agreements are ignored, and a repository failure passes
        // through unchanged.
        return accountRepository.getUnacceptedAgreements(AgreementType.UsTokenMarketplace)
            .map { agreements ->
                agreements.firstOrNull()?.let { agreement ->
                    MarketplaceAgreement(
                        id = agreement.id,
                        title = agreement.title,
                        content = agreement.content
                    )
                }
            }
    }

}

/*
 * Reads the unaccepted agreements and keeps only the first as a UsTokenAgreement with its id and
 * content.
 */
package com.quasavio.ee.shared.us_token.domain.use_case

import com.quasavio.ee.shared.account.domain.use_case.GetUnacceptedAgreements
import com.quasavio.ee.shared.us_token.domain.model.UsTokenAgreement

class GetUnacceptedUsTokenAgreement(
    private val getUnacceptedAgreements: GetUnacceptedAgreements,
) {
    /**
     * An empty list yields success with null; failures pass through map untouched.
     */
    suspend operator fun invoke() =
        getUnacceptedAgreements(true)
            .map { agreements -> agreements.firstOrNull()?.let { agreement -> UsTokenAgreement(agreement.id, agreement.content) } }
}

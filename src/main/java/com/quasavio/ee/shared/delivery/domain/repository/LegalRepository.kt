/*
 * Declares suspending calls that fetch an agreement not yet accepted and accept one by id, each
 * returning a Result.
 */
package com.quasavio.ee.shared.delivery.domain.repository

import com.quasavio.ee.shared.delivery.domain.model.LegalAgreement

interface LegalRepository {
    suspend fun getUnacceptedAgreement(): Result<LegalAgreement?>
    suspend fun acceptAgreement(id: Long): Result<Unit>
}

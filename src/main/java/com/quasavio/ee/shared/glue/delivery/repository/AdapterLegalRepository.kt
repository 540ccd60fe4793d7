/*
 * Adapts account agreement data to delivery's legal agreement model and forwards acceptance to the
 * account repository.
 */
package com.quasavio.ee.shared.glue.delivery.repository

import com.quasavio.ee.shared.account.domain.repository.AccountRepository
import com.quasavio.ee.shared.delivery.domain.model.LegalAgreement
import com.quasavio.ee.shared.delivery.domain.repository.LegalRepository

/**
 * Adapter implementation of [LegalRepository] that delegates to [accountDataRepository].
 */
class AdapterLegalRepository(
    private val accountDataRepository: AccountRepository
) : LegalRepository {

    /**
     * Asks without forcing a reload and keeps the first delivery agreement; a failure passes
     * through map unchanged, and no delivery agreement yields success with null.
     */
    override suspend fun getUnacceptedAgreement(): Result<LegalAgreement?> {
        return accountDataRepository.getUnacceptedAgreements(forceReload = false).map { agreements ->
            val agreement = agreements.firstOrNull { it.isDeliveryAgreement }
            agreement?.let { LegalAgreement(id = it.id, title = it.title, content = it.content) }
        }
    }

    /**
     * Acceptance is always sent as true here.
     */
    override suspend fun acceptAgreement(id: Long): Result<Unit> {
        return accountDataRepository.acceptAgreement(id = id, accepted = true)
    }
}

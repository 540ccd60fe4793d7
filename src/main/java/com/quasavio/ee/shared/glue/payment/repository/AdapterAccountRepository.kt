/*
 * Adapts the account feature's repository to the payment domain's AccountRepository, passing
 * userId straight through, null included.
 */
package com.quasavio.ee.shared.glue.payment.repository

import com.quasavio.ee.shared.payment.domain.repository.AccountRepository

public class AdapterAccountRepository(
    private val accountDataRepository: com.quasavio.ee.shared.account.domain.repository.AccountRepository
) : AccountRepository {
    override fun userId(): Long? = accountDataRepository.userId()
}

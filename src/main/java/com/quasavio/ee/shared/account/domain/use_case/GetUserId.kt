/*
 * Reads the current user id from the account repository, which may be null.
 */
package com.quasavio.ee.shared.account.domain.use_case

import com.quasavio.ee.shared.account.domain.repository.AccountRepository

class GetUserId(private val repository: AccountRepository) {
    operator fun invoke(): Long? = repository.userId()
}

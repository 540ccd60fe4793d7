/*
 * Reads the username property of the account repository, which may be null.
 */
package com.quasavio.ee.shared.account.domain.use_case

import com.quasavio.ee.shared.account.domain.repository.AccountRepository

class GetUsername(private val repository: AccountRepository) {
    operator fun invoke(): String? = repository.username
}

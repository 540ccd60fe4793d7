/*
 * Asks the repository to reload token details, without suspending or returning a result.
 */
package com.quasavio.ee.shared.us_token.domain.use_case

import com.quasavio.ee.shared.us_token.domain.repository.UsTokenRepository

class ForceRefreshUsTokensDetails(
    private val repository: UsTokenRepository,
) {
    operator fun invoke() =
        repository.reload()
}

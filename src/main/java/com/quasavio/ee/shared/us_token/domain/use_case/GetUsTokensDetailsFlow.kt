/*
 * Provides the repository's us-token details stream as a CommonFlow. Items may be null and pass
 * through unchanged, so collectors must handle missing details.
 */
package com.quasavio.ee.shared.us_token.domain.use_case

import com.quasavio.ee.shared.core.util.flow.CommonFlow
import com.quasavio.ee.shared.core.util.flow.cFlow
import com.quasavio.ee.shared.us_token.domain.model.UsTokensDetails
import com.quasavio.ee.shared.us_token.domain.repository.UsTokenRepository

class GetUsTokensDetailsFlow(private val repository: UsTokenRepository) {

    /**
     * Wraps the repository flow as CommonFlow.
     */
    operator fun invoke(): CommonFlow<UsTokensDetails?> {
        return repository.getUsToken().cFlow()
    }
}

/*
 * Forwards the requested collecting on or off state to the repository's toggleCollecting and
 * returns nothing.
 */
package com.quasavio.ee.shared.us_token.domain.use_case

import com.quasavio.ee.shared.us_token.domain.repository.UsTokenRepository

class ToggleCollectingUseCase(private val repository: UsTokenRepository) {

    operator fun invoke(collecting: Boolean) {
        repository.toggleCollecting(collecting)
    }
}

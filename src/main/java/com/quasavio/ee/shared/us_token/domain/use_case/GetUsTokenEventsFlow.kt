/*
 * Exposes the repository's us-token event stream unchanged; invoke lacks the operator modifier, so
 * callers must call invoke() by name.
 */
package com.quasavio.ee.shared.us_token.domain.use_case

import com.quasavio.ee.shared.us_token.domain.model.UsTokenEvent
import com.quasavio.ee.shared.us_token.domain.repository.UsTokenRepository
import kotlinx.coroutines.flow.Flow

class GetUsTokenEventsFlow(private val repository: UsTokenRepository) {
    fun invoke(): Flow<UsTokenEvent> = repository.events()
}

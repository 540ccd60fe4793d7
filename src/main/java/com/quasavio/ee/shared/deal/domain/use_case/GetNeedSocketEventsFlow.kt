/*
 * Exposes the repository's DealEvent flow unchanged, so how collection behaves depends entirely on
 * repository.events().
 */
package com.quasavio.ee.shared.deal.domain.use_case

import com.quasavio.ee.shared.deal.domain.model.DealEvent
import com.quasavio.ee.shared.deal.domain.repository.DealRepository
import kotlinx.coroutines.flow.Flow

class GetNeedSocketEventsFlow(
    private val repository: DealRepository,
) {
    operator fun invoke(): Flow<DealEvent> {
        return repository.events()
    }
}

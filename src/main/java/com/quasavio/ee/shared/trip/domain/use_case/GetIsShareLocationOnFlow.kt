/*
 * Exposes the repository's share-location on/off stream as a Boolean flow, wrapped by cFlow into a
 * CommonFlow for callers.
 */
package com.quasavio.ee.shared.trip.domain.use_case

import com.quasavio.ee.shared.core.util.flow.CommonFlow
import com.quasavio.ee.shared.core.util.flow.cFlow
import com.quasavio.ee.shared.trip.domain.repository.TripRepository

class GetIsShareLocationOnFlow(private val repository: TripRepository) {
    operator fun invoke(): CommonFlow<Boolean> = repository.isShareLocationOnFlow().cFlow()
}

/*
 * Maps each emitted profile to an id and first-name pair for the downstream collector.
 */
package com.quasavio.ee.shared.feature.app.presentation

import com.quasavio.ee.shared.account.domain.model.Profile
import kotlinx.coroutines.flow.FlowCollector

internal class ChatServiceProfileCollector(
    private val downstream: FlowCollector<Pair<Long, String>?>,
) : FlowCollector<Profile?> {

    override suspend fun emit(value: Profile?) {
        // A null profile is forwarded as null, and a missing first name becomes an empty string.
        downstream.emit(value?.let { it.id to (it.firstName ?: "") })
    }
}

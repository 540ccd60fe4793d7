/*
 * Lazy flow that adapts a profile flow into id and first-name pairs through
 * ChatServiceProfileCollector.
 */
package com.quasavio.ee.shared.feature.app.presentation

import com.quasavio.ee.shared.account.domain.model.Profile
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ChatServiceProfileFlow(
    private val upstream: Flow<Profile?>,
) : Flow<Pair<Long, String>?> {

    override suspend fun collect(collector: FlowCollector<Pair<Long, String>?>) {
        // Each collect call starts its own upstream collection.
        upstream.collect(ChatServiceProfileCollector(collector))
    }
}

/*
 * Emits only the true values of an upstream Boolean flow and drops every false one.
 */
package com.quasavio.ee.shared.feature.app.presentation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ConnectChatUserFilteredFlow(
    private val upstream: Flow<Boolean>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each collect call wraps the caller's collector, so filtering happens as the upstream
        // emits.
        upstream.collect(ConnectChatUserFilteredCollector(collector))
    }
}

/*
 * Cold flow that narrows an upstream of connection states to online ones by wrapping each
 * downstream collector in a fresh filter on every collect call.
 */
package com.quasavio.ee.shared.deal.presentation

import com.quasavio.ee.shared.core.data.network.ConnectionState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ConnectionStateFilterFlow(
    private val upstream: Flow<ConnectionState>
) : Flow<ConnectionState> {
    override suspend fun collect(collector: FlowCollector<ConnectionState>) {
        upstream.collect(ConnectionStateFilterCollector(collector))
    }
}

/*
 * Wraps a collector so that only connection states reporting online are passed on; offline values
 * are dropped silently and never forwarded.
 */
package com.quasavio.ee.shared.deal.presentation

import com.quasavio.ee.shared.core.data.network.ConnectionState

import kotlinx.coroutines.flow.FlowCollector

class ConnectionStateFilterCollector<T : ConnectionState>(
    private val collector: FlowCollector<T>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        if (value.isOnline)
            collector.emit(value)
    }
}

package com.quasavio.ee.shared.trip.data.repository

import com.quasavio.ee.shared.core.data.model.AuthTokens

import kotlinx.coroutines.flow.FlowCollector

class ListenSessionFilterCollector(
    private val collector: FlowCollector<AuthTokens?>,
) : FlowCollector<AuthTokens?> {
    // Passes on only missing tokens, i.e. the end of a session.
    override suspend fun emit(value: AuthTokens?) {
        // Non-null tokens are dropped; repeated nulls are each forwarded, with no deduplication.
        if (value == null) {
            collector.emit(value)
        }
    }
}

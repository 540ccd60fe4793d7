/*
 * Wraps a token flow so collectors receive only null emissions, routing each upstream value
 * through ListenSessionFilterCollector, which drops non-null tokens.
 */
package com.quasavio.ee.shared.trip.data.repository

import com.quasavio.ee.shared.core.data.model.AuthTokens

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ListenSessionFilterFlow(
    private val source: Flow<AuthTokens?>,
) : Flow<AuthTokens?> {
    override suspend fun collect(collector: FlowCollector<AuthTokens?>) {
        source.collect(ListenSessionFilterCollector(collector))
    }
}

package com.quasavio.ee.shared.feature.app.presentation

import kotlinx.coroutines.flow.FlowCollector

/** Passes on only the values that are `true`. */
class ConnectChatUserFilteredCollector<T>(
    private val collector: FlowCollector<T>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Values must be non-null Booleans at runtime; anything else throws on this cast.
        if (value as Boolean) {
            collector.emit(value)
        }
    }
}

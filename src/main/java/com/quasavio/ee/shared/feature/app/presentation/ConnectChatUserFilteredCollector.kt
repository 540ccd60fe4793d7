package com.quasavio.ee.shared.feature.app.presentation

import kotlinx.coroutines.flow.FlowCollector

/** Passes on only the values that are `true`. */
class ConnectChatUserFilteredCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) {
            collector.emit(value)
        }
    }
}

package com.quasavio.ee.us_token.ui.marketplace.home

import androidx.compose.foundation.lazy.LazyListLayoutInfo

import kotlinx.coroutines.flow.FlowCollector

// Forwards the key of the last visible item when that key is a Long.
internal class FirstPageMapNotNullCollector(
    private val collector: FlowCollector<Long>,
) : FlowCollector<LazyListLayoutInfo> {
    /**
     * If no item is visible, or the last key is not a Long (e.g. a String), nothing is emitted
     * downstream.
     */
    override suspend fun emit(value: LazyListLayoutInfo) {
        value.visibleItemsInfo
            .lastOrNull()
            ?.key
            ?.let { key ->
                if (key is Long) {
                    collector.emit(key)
                }
            }
    }
}

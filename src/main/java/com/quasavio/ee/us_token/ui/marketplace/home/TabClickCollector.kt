/*
 * Collects tab indexes from a flow and runs the click handler of the matching tab in the given UI
 * state.
 */
package com.quasavio.ee.us_token.ui.marketplace.home

import com.quasavio.ee.shared.us_token.presentation.marketplace.home.MarketplaceHomeUiState
import kotlinx.coroutines.flow.FlowCollector

private class TabClickCollector(private val state: MarketplaceHomeUiState) : FlowCollector<Int> {
    /**
     * Each emitted value is used directly as an index into tabs, and no range check is made here.
     */
    override suspend fun emit(value: Int) {
        state.tabs[value].onClick()
    }
}

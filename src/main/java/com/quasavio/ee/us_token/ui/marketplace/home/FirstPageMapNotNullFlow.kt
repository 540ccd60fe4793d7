/*
 * Maps layout snapshots to the Long key of each snapshot's last visible item, dropping snapshots
 * with no items or a non-Long key.
 */
package com.quasavio.ee.us_token.ui.marketplace.home

import androidx.compose.foundation.lazy.LazyListLayoutInfo

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class FirstPageMapNotNullFlow(
    private val flow: Flow<LazyListLayoutInfo>,
) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) {
        flow.collect(FirstPageMapNotNullCollector(collector))
    }
}

/*
 * Forwards each system back press from the flow to onNavigateUp while collection runs.
 */
package com.quasavio.ee.us_token.navigation

import kotlinx.coroutines.flow.Flow

private suspend fun collectMyOrdersOsBackPress(
    onOsBackPressFlow: Flow<Unit>,
    onNavigateUp: () -> Unit
) {
    onOsBackPressFlow.collect(MyOrdersOsBackPressCollector(onNavigateUp = onNavigateUp))
}

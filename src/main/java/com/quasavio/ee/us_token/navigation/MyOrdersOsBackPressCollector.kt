/*
 * Flow collector that ignores the Unit payload and calls onNavigateUp on every emission.
 */
package com.quasavio.ee.us_token.navigation

import kotlinx.coroutines.flow.FlowCollector

internal class MyOrdersOsBackPressCollector(
    private val onNavigateUp: () -> Unit
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        onNavigateUp()
    }
}

/*
 * Adapts a plain callback to a flow collector, passing each emitted Long to it.
 */
package com.quasavio.ee.us_token.ui.marketplace.home

import kotlinx.coroutines.flow.FlowCollector

private class FirstPageFunctionCollector(
    private val action: (Long) -> Unit,
) : FlowCollector<Long> {
    override suspend fun emit(value: Long) {
        action(value)
    }
}

/*
 * Passes only Foregrounded lifecycle statuses to the wrapped collector; every other status is
 * dropped without emitting.
 */
package com.quasavio.ee.shared.deal.presentation

import com.quasavio.ee.shared.core.domain.lifecycle.AppLifecycleStatus

import kotlinx.coroutines.flow.FlowCollector

class ForegroundedFilterCollector<T : AppLifecycleStatus>(
    private val collector: FlowCollector<T>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        if (value is AppLifecycleStatus.Foregrounded)
            collector.emit(value)
    }
}

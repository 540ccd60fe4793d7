/*
 * Collector that forwards only Foregrounded lifecycle statuses downstream.
 */
package com.quasavio.ee.shared.feature.app.presentation

import com.quasavio.ee.shared.core.domain.lifecycle.AppLifecycleStatus
import kotlinx.coroutines.flow.FlowCollector

internal class ForegroundFilterCollector(
    private val downstream: FlowCollector<AppLifecycleStatus>,
) : FlowCollector<AppLifecycleStatus> {

    override suspend fun emit(value: AppLifecycleStatus) {
        // Any other status is dropped without any signal, and an is-check matches any Foregrounded
        // instance.
        if (value is AppLifecycleStatus.Foregrounded) {
            downstream.emit(value)
        }
    }
}

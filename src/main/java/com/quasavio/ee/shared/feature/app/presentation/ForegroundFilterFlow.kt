package com.quasavio.ee.shared.feature.app.presentation

import com.quasavio.ee.shared.core.domain.lifecycle.AppLifecycleStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow operator that forwards only [AppLifecycleStatus.Foregrounded]
 * statuses from the upstream flow.
 */
class ForegroundFilterFlow(
    private val upstream: Flow<AppLifecycleStatus>,
) : Flow<AppLifecycleStatus> {

    override suspend fun collect(collector: FlowCollector<AppLifecycleStatus>) {
        // Each collector gets its own filtering wrapper, so the flow stays cold and keeps no
        // shared state.
        upstream.collect(ForegroundFilterCollector(collector))
    }
}

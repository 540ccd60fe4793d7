/*
 * Cold flow narrowing an upstream lifecycle stream to foreground statuses; each collect wraps the
 * downstream collector in a fresh filter and collects upstream again.
 */
package com.quasavio.ee.shared.deal.presentation

import com.quasavio.ee.shared.core.domain.lifecycle.AppLifecycleStatus

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ForegroundedFilterFlow(
    private val upstream: Flow<AppLifecycleStatus>
) : Flow<AppLifecycleStatus> {
    override suspend fun collect(collector: FlowCollector<AppLifecycleStatus>) {
        upstream.collect(ForegroundedFilterCollector(collector))
    }
}

/*
 * Turns each AppSettings emission into its scheduledTripsFeatureEnabled flag; the source is
 * collected only when this flow is, once per collector.
 */
package com.quasavio.ee.shared.home.presentation

import com.quasavio.ee.shared.core.domain.model.AppSettings

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class ObserveScheduledFeatureEnabledFlow(private val source: Flow<AppSettings>) :
    Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect { collector.emit(it.scheduledTripsFeatureEnabled) }
    }
}

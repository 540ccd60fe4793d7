package com.quasavio.ee.shared.feature.app.presentation

import com.quasavio.ee.shared.core.util.UiText
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flow operator: maps each [Throwable] to a displayable [UiText],
 * falling back to the default alert message.
 */
class ObserveErrorsMapFlow(
    private val upstream: Flow<Throwable>,
) : Flow<UiText> {

    override suspend fun collect(collector: FlowCollector<UiText>) {
        // Each collection starts a fresh upstream collection wrapped in its own mapping collector.
        upstream.collect(ObserveErrorsMapCollector(collector))
    }
}

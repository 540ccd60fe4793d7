/*
 * Collector that turns each throwable into displayable text and forwards it downstream.
 */
package com.quasavio.ee.shared.feature.app.presentation

import com.quasavio.ee.shared.core.presentation.errors.toDisplayMessage
import com.quasavio.ee.shared.core.util.UiText
import com.quasavio.ee.shared.core.util.uiTextResource
import kotlinx.coroutines.flow.FlowCollector

internal class ObserveErrorsMapCollector(
    private val downstream: FlowCollector<UiText>,
) : FlowCollector<Throwable> {

    override suspend fun emit(value: Throwable) {
        // When toDisplayMessage yields null, the default alert string resource is used instead, so
        // every error produces exactly one emitted message.
        val message = value.toDisplayMessage()
            ?: uiTextResource("forus_default_alert_message")
        downstream.emit(message)
    }
}

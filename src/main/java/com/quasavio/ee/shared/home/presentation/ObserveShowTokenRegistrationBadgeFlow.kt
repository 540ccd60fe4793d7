/*
 * Maps each token widget state to whether the registration badge shows, emitting one Boolean per
 * source state.
 */
package com.quasavio.ee.shared.home.presentation

import com.quasavio.ee.shared.us_token.presentation.widget.UsTokenWidgetUiState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class ObserveShowTokenRegistrationBadgeFlow(private val source: Flow<UsTokenWidgetUiState>) :
    Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect {
            // A missing usTokenState means no badge.
            collector.emit(it.usTokenState?.showRegistrationBadge ?: false)
        }
    }
}

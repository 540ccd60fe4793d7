/*
 * Passes each HomeUiEvent to the fragment's handler, suspending until it returns.
 */
package com.quasavio.ee.presentation.home

import com.quasavio.ee.shared.home.presentation.HomeUiEvent

private class OnActivityCreatedEventLambda(
    private val fragment: HomeFragment,
) {
    suspend operator fun invoke(event: HomeUiEvent) {
        fragment.handleUiEvent(event)
    }
}

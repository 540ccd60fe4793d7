/*
 * Callback that always sends the event to navigate to scheduled trips on invoke.
 */
package com.quasavio.ee.shared.home.presentation

private class LoadScheduledStateWidgetState(private val viewModel: HomeViewModelImpl) : () -> Unit {
    override fun invoke() {
        viewModel.sendEvent(HomeUiEvent.OnNavigateToScheduledTrips)
    }
}

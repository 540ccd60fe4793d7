/*
 * Callback that sends one navigation event chosen by trip count: at or over
 * scheduledTripsMaxCount, say 3 of 3, it opens scheduled trips, otherwise date-time selection.
 */
package com.quasavio.ee.shared.home.presentation

private class LoadScheduledStateLaterState(
    private val appTripsCount: Int,
    private val viewModel: HomeViewModelImpl,
) : () -> Unit {
    override fun invoke() {
        if (appTripsCount >= viewModel.getAppSettings().scheduledTripsMaxCount)
            viewModel.sendEvent(HomeUiEvent.OnNavigateToScheduledTrips)
        else viewModel.sendEvent(HomeUiEvent.OnNavigateToScheduledTripDateTime)
    }
}

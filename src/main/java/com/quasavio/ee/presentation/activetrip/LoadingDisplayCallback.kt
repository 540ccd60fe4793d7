/*
 * Shows or hides the fragment's trip loading view to match the Boolean it receives.
 */
package com.quasavio.ee.presentation.activetrip

class LoadingDisplayCallback(
    private val fragment: TripFragment
) : suspend (Boolean) -> Unit {
    override suspend fun invoke(displayed: Boolean) {
        fragment.tripView.loadingView.displayed = displayed
    }
}

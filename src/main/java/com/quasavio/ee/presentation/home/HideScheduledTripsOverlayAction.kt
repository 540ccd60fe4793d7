/*
 * Wraps the fragment's overlay-hiding method as a no-argument function that forwards each call.
 */
package com.quasavio.ee.presentation.home

private class HideScheduledTripsOverlayAction(
    private val fragment: HomeFragment,
) : () -> Unit {
    override fun invoke() {
        fragment.hideScheduledTripsOverlay()
    }
}

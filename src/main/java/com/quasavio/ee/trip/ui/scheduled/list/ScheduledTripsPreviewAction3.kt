package com.quasavio.ee.trip.ui.scheduled.list

/**
 * Stateless singleton; calling it any number of times changes nothing.
 */
internal object ScheduledTripsPreviewAction3 : () -> Unit {
    /**
     * No-op callback for preview trips.
     */
    override fun invoke() {
    }
}

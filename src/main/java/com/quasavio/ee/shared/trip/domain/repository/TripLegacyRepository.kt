package com.quasavio.ee.shared.trip.domain.repository

interface TripLegacyRepository {
    /**
     * Nullable, like ScheduledTrip.category: null when there is no active trip or category title.
     */
    fun activeTripCategory(): String?
}

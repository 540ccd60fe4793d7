package com.quasavio.ee.shared.trip.domain.repository

interface TripLegacyRepository {
    /**
     * Plain String, unlike ScheduledTrip.category, which is a nullable Category.
     */
    fun activeTripCategory(): String
}

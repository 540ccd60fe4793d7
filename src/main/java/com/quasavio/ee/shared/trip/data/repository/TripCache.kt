/*
 * Holds ride-reason choices per company in an immutable map; saving or clearing returns a new
 * TripCache, so callers must keep the returned instance.
 */
package com.quasavio.ee.shared.trip.data.repository

import com.quasavio.ee.shared.trip.domain.model.RideReasonData

/**
 * In-memory cache of ride-reason choices, keyed by company id.
 */
data class TripCache(
    private val contractRideReasonChoices: Map<Long, RideReasonData> = emptyMap(),
) {
    fun contractRideReasonChoice(companyId: Long): RideReasonData? = contractRideReasonChoices[companyId]

    fun saveContractRideReasonChoice(companyId: Long, choice: RideReasonData): TripCache {
        // Saving again for the same company id replaces its earlier choice.
        return copy(contractRideReasonChoices = contractRideReasonChoices + (companyId to choice))
    }

    fun clearContractRideReasonChoices(): TripCache {
        return copy(contractRideReasonChoices = emptyMap())
    }
}

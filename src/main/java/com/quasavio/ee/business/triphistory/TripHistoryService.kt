/*
 * Declares the trip-history operation that switches a driver's favorite status.
 */
package com.quasavio.ee.business.triphistory

interface TripHistoryService {
    suspend fun toggleDriverFavorite(driverId: Long, favorite: Boolean): Boolean
}

/*
 * Switches a driver's favorite status through DriverRepository and logs the state it acted on.
 */
package com.quasavio.ee.business.triphistory

import com.quasavio.ee.data.drivers.DriverRepository
import com.quasavio.ee.util.log.L

class TripHistoryServiceImpl(
    private val driverRepository: DriverRepository
) : TripHistoryService {
    companion object {
        private const val TAG = "TripHistoryService"
    }

    override suspend fun toggleDriverFavorite(driverId: Long, favorite: Boolean): Boolean {
        val cachedFavorite = driverRepository.isFavorite(driverId)
        // The caller's flag counts only when the repository returns null; for example, a cached
        // true with favorite=false still removes the driver.
        val actualIsFavorite = cachedFavorite ?: favorite
        L.d(TAG, "toggleDriverFavorite[driverId:$driverId][isFavorite:$actualIsFavorite]")
        // The returned Boolean is whatever the repository's remove or add call returns.
        return if (actualIsFavorite)
            driverRepository.removeFromFavorites(driverId)
        else
            driverRepository.addToFavorites(driverId)
    }
}

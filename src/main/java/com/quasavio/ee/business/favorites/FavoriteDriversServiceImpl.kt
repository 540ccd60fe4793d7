/*
 * Turns the repository's favorite-driver records into FavoriteDriverModel values and forwards
 * removals by driver id, logging each call under one tag.
 */
package com.quasavio.ee.business.favorites

import com.quasavio.ee.data.drivers.DriverRepository
import com.quasavio.ee.util.log.L

class FavoriteDriversServiceImpl(private val driverRepository: DriverRepository)
    : FavoriteDriversService {

    init {
        L.d(TAG, "init")
    }

    /**
     * forceRefresh only appears in the log line and is never passed to the repository.
     */
    override suspend fun loadDrivers(forceRefresh: Boolean): List<FavoriteDriverModel> {
        L.d(TAG, "loadDrivers[forceRefresh:$forceRefresh]")

        // car_mark becomes carInfo and car_photo_small_url becomes carPhotoUrl.
        return driverRepository.favoriteDrivers().map { driver ->
            FavoriteDriverModel(driver.driver_id,
                driver.car_photo_small_url,
                driver.driver_name,
                driver.car_mark)
        }
    }

    override suspend fun removeDriverFromFavorites(driver: FavoriteDriverModel): Boolean {
        L.d(TAG, "removeDriverFromFavorites[id:${driver.id}]")

        // Returns the repository's Boolean result unchanged.
        return driverRepository.removeFromFavorites(driver.id)
    }

    companion object {
        private const val TAG = "FavoriteDriversService"
    }

}

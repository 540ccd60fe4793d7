/*
 * Suspending contract for loading favorite drivers and removing one from favorites.
 */
package com.quasavio.ee.business.favorites

interface FavoriteDriversService {

    suspend fun loadDrivers(forceRefresh: Boolean): List<FavoriteDriverModel>?

    suspend fun removeDriverFromFavorites(driver: FavoriteDriverModel): Boolean
}

/*
 * Declares one factory method per business service, so callers get each service through this
 * contract instead of building it. ServiceProviderImpl creates a new instance on every call, so
 * callers should not expect a shared or cached object.
 */
package com.quasavio.ee.business

import com.quasavio.ee.business.activetrip.TripService
import com.quasavio.ee.business.drivers.DriversService
import com.quasavio.ee.business.favorites.FavoriteDriversService
import com.quasavio.ee.business.feedback.FeedbackService
import com.quasavio.ee.business.home.HomeService
import com.quasavio.ee.business.loader.AppDataLoaderService
import com.quasavio.ee.business.profile.ProfileService
import com.quasavio.ee.business.triphistory.TripHistoryService

interface ServiceProvider {
    fun appDataLoader(): AppDataLoaderService
    fun home(): HomeService
    fun profile(): ProfileService
    fun tripHistory(): TripHistoryService
    fun drivers(): DriversService
    fun favoriteDrivers(): FavoriteDriversService
    fun activeTrip(): TripService
    fun feedback(): FeedbackService
}

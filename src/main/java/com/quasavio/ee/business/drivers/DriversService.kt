/*
 * Declares suspend operations for loading driver list items, requesting and cancelling a driver,
 * booking, and toggling favourites, along with a synchronous model lookup.
 */
package com.quasavio.ee.business.drivers

import com.quasavio.ee.shared.trip.domain.model.RideReasonData

interface DriversService {

	suspend fun loadAll(forceRefresh: Boolean): List<ListItem>

	/**
	 * Returns null when no model is produced for the given category and username.
	 */
	fun updatedModel(categoryId: Long, username: String): DriversItemModel?

	suspend fun request(categoryId: Long?, driver: DriversItemModel, partnerSource: String?, comment: String?, rideReasonData: RideReasonData?): Pair<Boolean, String?>

	suspend fun cancelRequest(): Boolean

	/**
	 * The result is nullable, so callers must handle a booking that yields no id.
	 */
	suspend fun book(driverModel: DriversItemModel): Long?

	suspend fun cancelBooking(driverModel: DriversItemModel)

	suspend fun toggleFavorite(driver: DriversItemModel): Boolean

	fun bookingExpired(driverUsername: String)

}

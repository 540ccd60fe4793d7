package com.quasavio.ee.data.network

import com.google.gson.Gson
import com.quasavio.ee.data.entity.ApiTaskSession
import com.quasavio.ee.data.entity.CurrentTaskEntity
import com.quasavio.ee.data.entity.DriverBookedEntity
import com.quasavio.ee.data.entity.FavoriteDriverEntity
import com.quasavio.ee.data.entity.QueueCategorizedResponse
import com.quasavio.ee.data.entity.UnratedTripsEntity
import com.quasavio.ee.models.Address

/**
 * Every call returns a Result, so callers must check it for success or failure.
 */
interface ApiService {
  val gson: Gson

  /**
   * Fetches the client's sync data with the unrated trips.
   */
  suspend fun unratedTrips(): Result<UnratedTripsEntity>

  // --- Session --- //
  suspend fun createTaskSession(): Result<ApiTaskSession>

  // --- Current tasks --- //
  suspend fun currentTasks(): Result<List<CurrentTaskEntity>>

  /**
   * Cancels a task by its ID.
   * @param id The ID of the task to cancel.
   */
  suspend fun cancelTask(id: Long, message: String?, reasonId: Int): Result<Any?>

  /**
   * Sends a notice related to a task.
   * @param id The ID of the task to which the notice is related.
   * @param note The note to be sent.
   */
  suspend fun sendTaskNotice(id: Long, note: String?): Result<Any?>

  /**
   * @param route List of address for creating a request.
   * @param paymentMethod Selected payment method.
   * @param contractCompanyId The company id of the selected contract.
   * @param contractGroupId The group id of the contract.
   * @param appCategoryId Optional category to search drivers in.
   */
  suspend fun searchDriversGrouped(
    route: List<Address>,
    paymentMethod: String?,
    contractCompanyId: Long? = null,
    contractGroupId: Long?,
    appCategoryId: Long? = null,
    useClientBonus: Boolean? = null,
    appCategoryTypes: List<Int>? = null,
  ): Result<QueueCategorizedResponse>

  suspend fun tryBookDriver(id: Long): Result<DriverBookedEntity>

  suspend fun cancelDriverBooking(id: Long): Result<Any?>

  /**
   * This returns the full list, while adding and removing take single driver ids.
   */
  suspend fun favoriteDrivers(): Result<List<FavoriteDriverEntity>>

  suspend fun addDriverToFavourites(driverId: Long): Result<Any?>

  suspend fun removeDriverFromFavourites(driverId: Long): Result<Any?>
}

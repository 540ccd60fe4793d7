/*
 * Declares the client's trip operations: unrated-trip lookup, session creation, trip requests,
 * cancellation, driver messaging and handlers for incoming trip events. Suspend members must be
 * called from a coroutine, while the handle* and query members are plain calls.
 */
package com.quasavio.ee.data.trip

import com.quasavio.ee.data.entity.CreatedTaskInfoEntity
import com.quasavio.ee.data.entity.CurrentTaskEntity
import com.quasavio.ee.data.entity.UnratedTripEntity
import com.quasavio.ee.models.Address
import com.quasavio.ee.models.DriverChanged
import com.quasavio.ee.models.InFinish
import com.quasavio.ee.models.InPlace
import com.quasavio.ee.models.TaskDelay
import com.quasavio.ee.shared.payment.domain.model.PaymentMethod
import com.quasavio.ee.shared.trip.domain.model.RideReasonData

interface TripRepository {
  fun unratedTrip(id: Long): UnratedTripEntity?

  fun isCreatingRequest(): Boolean

  /**
   * It returns nothing, so whatever it fetches can only be reached through other members such as
   * unratedTrip.
   */
  suspend fun fetchUnratedTrips()

  fun lastTripId(): Long?

  fun activeTripId(): Long?

  fun activeTrip(): CurrentTaskEntity?

  data class TripRequestParams(
    val queueId: Long,
    val fixPriceHash: String?,
    val categoryId: Long?,
    val tariffId: Long?,
    val driverId: Long?,
    val driverUsername: String?,
    val draft: Boolean,
    val waypoints: List<Address>,
    val cost: Float?,
    val useClientBonus: Boolean?,
    val paymentMethod: PaymentMethod,
    val partnerSource: String?,
    val comment: String?,
    val rideReasonData: RideReasonData?,
  )

  suspend fun createSession(): Boolean

  /**
   * Unlike createSession and cancelTrip, which report a Boolean, a failure here comes back as a
   * failed Result that holds the error.
   */
  suspend fun requestTrip(params: TripRequestParams): Result<CreatedTaskInfoEntity>

  fun handleTripTaken(args: CurrentTaskEntity): Boolean

  fun handleTripClientBoarded(id: Long): Boolean

  fun handleTripRemoved(id: Long): Boolean

  fun handleTripInPlace(args: InPlace): Boolean

  fun handleTripCompleted(args: InFinish): Boolean

  fun requestingDriverId(): Long?

  fun requestingTripId(): Long?

  suspend fun sendMessageToDriver(message: String): Boolean

  fun handleTripDelayed(args: TaskDelay): Boolean

  fun handleTripDriverLocationChanged(args: DriverChanged): Boolean

  /**
   * No trip id is passed, so the implementation decides which trip is cancelled; both message and
   * reasonId may be null.
   */
  suspend fun cancelTrip(
    message: String?,
    reasonId: Int?,
  ): Boolean

  fun handleTripDriverIsWaiting(tripId: Long): Boolean

  fun updateTipsAmount(amount: Float)

  fun isAutoSearchTrip(): Boolean

  suspend fun fetchActiveTrip(): Boolean

  fun clearActiveTripData()
}

/*
 * Declares the trip data contract. It covers an event stream, share-location onboarding and on/off
 * state, and ride reasons remembered per company. It also holds suspend calls that fetch scheduled
 * trips and that create, cancel and reschedule trips, share location and update tips. Local state
 * is read and written directly, while suspend operations return Result.
 */
package com.quasavio.ee.shared.trip.domain.repository

import com.quasavio.ee.shared.core.domain.model.LatLng
import com.quasavio.ee.shared.trip.domain.model.CancelTripParams
import com.quasavio.ee.shared.trip.domain.model.CreateTripParams
import com.quasavio.ee.shared.trip.domain.model.RideReason
import com.quasavio.ee.shared.trip.domain.model.RideReasonData
import com.quasavio.ee.shared.trip.domain.model.ScheduledTrip
import com.quasavio.ee.shared.trip.domain.model.TripEvent
import com.quasavio.ee.shared.trip.domain.model.UpdateTipsAmountData
import kotlinx.coroutines.flow.Flow
import kotlinx.datetime.LocalDateTime

interface TripRepository {
    fun events(): Flow<TripEvent>
    fun onTripCompleted()
    fun dispose()

    fun isShareLocationOnboardingDone(): Boolean
    fun finishShareLocationOnboarding()
    fun isShareLocationOnFlow(): Flow<Boolean>
    fun setShareLocationOn(isOn: Boolean)
    /**
     * Pairs with lastContractRideReason, which reads the value back by the same companyId.
     */
    fun saveLastContractRideReason(companyId: Long, rideReason: RideReasonData)
    /**
     * Keyed by companyId; null when nothing was saved for that company.
     */
    fun lastContractRideReason(companyId: Long): RideReasonData?
    suspend fun fetchContractRideReasons(companyId: Long): Result<List<RideReason>>
    suspend fun fetchScheduled(): Result<List<ScheduledTrip>>
    /**
     * On success, the Result holds a Long, the same type as ScheduledTrip.id.
     */
    suspend fun create(params: CreateTripParams): Result<Long>
    suspend fun cancel(tripId: Long, params: CancelTripParams): Result<Unit>
    /**
     * Takes a zoneless LocalDateTime, whereas ScheduledTrip.scheduledAt is a UTC Instant, so
     * callers must convert between them.
     */
    suspend fun updateScheduledTime(tripId: Long, scheduleAt: LocalDateTime): Result<Unit>
    suspend fun shareLocation(latLng: LatLng): Result<Unit>
    suspend fun updateTipsAmount(data: UpdateTipsAmountData): Result<Unit>
}

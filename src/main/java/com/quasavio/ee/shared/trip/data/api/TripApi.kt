/*
 * Declares the suspending trip operations, all typed with DTOs: creating a trip, sharing location,
 * updating tips, fetching a company's ride reasons, cancelling a trip and listing scheduled trips.
 * Only three return data; the others return Unit, so completion is their only result.
 */
package com.quasavio.ee.shared.trip.data.api

import com.quasavio.ee.shared.trip.data.api.dto.CancelTripBodyDTO
import com.quasavio.ee.shared.trip.data.api.dto.CreateTripBodyDTO
import com.quasavio.ee.shared.trip.data.api.dto.CreateTripResponseDTO
import com.quasavio.ee.shared.trip.data.api.dto.RideReasonDTO
import com.quasavio.ee.shared.trip.data.api.dto.ScheduledTripDTO
import com.quasavio.ee.shared.trip.data.api.dto.ShareLocationBodyDTO
import com.quasavio.ee.shared.trip.data.api.dto.UpdateTipsAmountBodyDTO

interface TripApi {
    suspend fun createTrip(body: CreateTripBodyDTO): CreateTripResponseDTO
    suspend fun shareLocation(body: ShareLocationBodyDTO)
    suspend fun updateTipsAmount(tripId: Long, body: UpdateTipsAmountBodyDTO)
    suspend fun getContractRideReasons(companyId: Long): List<RideReasonDTO>
    suspend fun cancel(tripId: Long, body: CancelTripBodyDTO)
    suspend fun scheduledTrips(): List<ScheduledTripDTO>
}

/*
 * Declares the trip operations the use cases call: fetching a route, pricing and changing it, trip
 * history, deleting drafts and trips, cancellation, paid cancel info, rating and emailing a
 * receipt. Every suspend method returns a Result, and the retry loops in the use cases inspect its
 * failure to decide whether to call again.
 */
package com.quasavio.ee.shared.feature.trip.domain.repository

import com.quasavio.ee.shared.feature.trip.data.api.HistoryTripDTO
import com.quasavio.ee.shared.feature.trip.data.api.PaidCancelInfoDTO
import com.quasavio.ee.shared.feature.trip.data.api.RoutePriceDTO
import com.quasavio.ee.shared.feature.trip.data.api.TripRouteDTO
import com.quasavio.ee.shared.feature.trip.data.api.TripWaypointBodyDTO
import kotlinx.coroutines.flow.Flow

interface TripRepository {

    suspend fun fetchRoute(id: Long): Result<TripRouteDTO>

    suspend fun calculateRoutePrice(tripId: Long, waypoints: List<TripWaypointBodyDTO>): Result<RoutePriceDTO>

    suspend fun changeRoute(tripId: Long, waypoints: List<TripWaypointBodyDTO>): Result<Unit>

    suspend fun fetchTripHistory(refresh: Boolean): Result<List<HistoryTripDTO>>

    /**
     * This is the one non-suspend member; it exposes trip history as a Flow of lists instead of a
     * single Result.
     */
    fun getTripHistoryFlow(): Flow<List<HistoryTripDTO>>

    suspend fun deleteDraft(id: Long): Result<Unit>

    suspend fun deleteTrip(tripId: Long): Result<Unit>

    suspend fun cancel(id: Long, reason: Int, message: String): Result<Unit>

    suspend fun getPaidCancelInfo(id: Long): Result<PaidCancelInfoDTO>

    suspend fun rateTrip(tripId: Long, score: Int, comment: String?): Result<Unit>

    suspend fun sendReceiptToEmail(tripId: Long): Result<Unit>
}

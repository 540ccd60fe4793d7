/*
 * Suspending contract for trip operations, each except history addressed by a trip id and
 * exchanging the DTOs of this package.
 */
package com.quasavio.ee.shared.feature.trip.data.api

interface TripApi {
    suspend fun tripHistory(): List<HistoryTripDTO>
    suspend fun route(id: Long): TripRouteDTO
    suspend fun deleteTrip(id: Long): DeleteTripDTO
    suspend fun calculateRoutePrice(tripId: Long, body: CalculateRoutePriceDTO): RoutePriceDTO
    /**
     * Unit-returning calls such as this report their outcome only by completing or throwing.
     */
    suspend fun changeRoute(tripId: Long, body: ChangeRouteBodyDTO)
    suspend fun cancel(id: Long, body: CancelTripDTO)
    suspend fun deleteDraft(id: Long)
    suspend fun paidCancelInfo(id: Long): PaidCancelInfoDTO
    suspend fun rateTrip(id: Long, body: RateTripBodyDTO)
    suspend fun sendTripReceipt(id: Long)
}

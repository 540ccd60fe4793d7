/*
 * Carries out the trip repository by sending each call to TripApi, wrapping the outcome in a
 * Result and logging the request and its success or failure at debug level. Every API call runs
 * through managedCatching, which turns thrown errors into failures via ManagedException.transform
 * but rethrows cancellation. Trip history is the only state held here: fetchTripHistory stores the
 * last successful list in a MutableStateFlow that getTripHistoryFlow exposes, so collectors get
 * each new list. The other methods keep no state and need no call order.
 */
package com.quasavio.ee.shared.feature.trip.data.repository

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.core.data.ManagedException
import com.quasavio.ee.shared.core.data.getApiResLog
import com.quasavio.ee.shared.feature.trip.data.api.CalculateRoutePriceDTO
import com.quasavio.ee.shared.feature.trip.data.api.CancelTripDTO
import com.quasavio.ee.shared.feature.trip.data.api.ChangeRouteBodyDTO
import com.quasavio.ee.shared.feature.trip.data.api.HistoryTripDTO
import com.quasavio.ee.shared.feature.trip.data.api.PaidCancelInfoDTO
import com.quasavio.ee.shared.feature.trip.data.api.RateTripBodyDTO
import com.quasavio.ee.shared.feature.trip.data.api.RoutePriceDTO
import com.quasavio.ee.shared.feature.trip.data.api.TripApi
import com.quasavio.ee.shared.feature.trip.data.api.TripRouteDTO
import com.quasavio.ee.shared.feature.trip.data.api.TripWaypointBodyDTO
import com.quasavio.ee.shared.feature.trip.domain.repository.TripRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

class TripRepositoryImpl(
    private val api: TripApi,
    private val log: Logger,
) : TripRepository {

    // Runs the block, rethrowing cancellation and wrapping other errors via ManagedException.
    private inline fun <T> managedCatching(block: () -> T): Result<T> =
        try {
            // Because managedCatching is inline, the block is pasted into each suspend caller, so
            // it may call suspend API methods directly.
            Result.success(block())
        } catch (e: Throwable) {
            // Cancellation must escape rather than become a failed Result, otherwise a cancelled
            // coroutine would carry on as if the request had only failed.
            if (e is CancellationException) {
                throw e
            }
            Result.failure(ManagedException.transform(e))
        }

    override suspend fun deleteDraft(id: Long): Result<Unit> {
        log.d { "Delete Draft Trip ($id)" }
        // onSuccess and onFailure return the same Result they receive, so the logging chain never
        // changes what the caller gets.
        return managedCatching { api.deleteDraft(id) }
            .onSuccess {
                log.d { "Delete Draft Trip Response Success ($id)" }
            }
            .onFailure {
                log.d { "Delete Draft Trip Response Failure ($id): ${it.getApiResLog()}" }
            }
    }

    override suspend fun fetchRoute(id: Long): Result<TripRouteDTO> {
        log.d { "Fetch Trip Route ($id)" }
        return managedCatching { api.route(id) }
            .onSuccess {
                // Only the number of route points is logged, not their contents.
                log.d { "Fetch Trip Route Response ($id): ${it.points.size} items" }
            }
            .onFailure {
                log.d { "Fetch Trip Route Response ($id): ${it.getApiResLog()}" }
            }
    }

    override suspend fun calculateRoutePrice(
        tripId: Long,
        waypoints: List<TripWaypointBodyDTO>,
    ): Result<RoutePriceDTO> {
        // Builds a log-only text form of the waypoints; for example, two waypoints (1.0, 2.0) and
        // (3.0, 4.0) appear as [1.0,2.0, 3.0,4.0]. The mapping runs even when debug logging is
        // off.
        val coordinates = waypoints.map { "${it.lat},${it.lng}" }
        log.d { "Calculate Trip Route Price ($tripId - $coordinates)" }
        return managedCatching {
            api.calculateRoutePrice(tripId, CalculateRoutePriceDTO(waypoints))
        }
            .onSuccess {
                log.d { "Calculate Trip Route Price Response ($tripId - $coordinates)" }
            }
            .onFailure {
                log.d { "Calculate Trip Route Price Response ($tripId - $coordinates): ${it.getApiResLog()}" }
            }
    }

    override suspend fun changeRoute(tripId: Long, waypoints: List<TripWaypointBodyDTO>): Result<Unit> {
        val coordinates = waypoints.map { "${it.lat},${it.lng}" }
        log.d { "Change Trip Route ($tripId - $coordinates)" }
        return managedCatching {
            // The request body always carries the fixed flag true next to the waypoints.
            api.changeRoute(tripId, ChangeRouteBodyDTO(waypoints, true))
        }
            .onSuccess {
                log.d { "Change Trip Route Response ($tripId - $coordinates)" }
            }
            .onFailure {
                log.d { "Change Trip Route Response ($tripId - $coordinates): ${it.getApiResLog()}" }
            }
    }

    override suspend fun getPaidCancelInfo(id: Long): Result<PaidCancelInfoDTO> {
        log.d { "Get Trip Paid Cancel Info ($id)" }
        return managedCatching {
            api.paidCancelInfo(id)
        }
            .onSuccess {
                // currency is nullable, so a missing currency logs as null instead of throwing.
                log.d { "Trip Paid Cancel Info Response ($id): is_paid = ${it.isPaid} | price = ${it.price} | currency = ${it.currency?.sign}" }
            }
            .onFailure {
                log.d { "Trip Paid Cancel Info Response ($id): ${it.getApiResLog()}" }
            }
    }

    override suspend fun cancel(id: Long, reason: Int, message: String): Result<Unit> {
        log.d { "Cancel Trip { id = $id, reason = $reason, message = $message }" }
        val dto = CancelTripDTO(reason, message)
        return managedCatching {
            api.cancel(id, dto)
        }
            .onSuccess {
                log.d { "Cancel Trip Response" }
            }
            .onFailure {
                log.d { "Cancel Trip Response: ${it.getApiResLog()}" }
            }
    }

    /**
     * Starts empty, and an empty list also means nothing has been loaded yet, so a history that
     * really is empty is fetched again on every call.
     */
    private val pastTrips = MutableStateFlow<List<HistoryTripDTO>>(emptyList())
    override fun getTripHistoryFlow(): Flow<List<HistoryTripDTO>> = pastTrips

    override suspend fun fetchTripHistory(refresh: Boolean): Result<List<HistoryTripDTO>> {
        log.d { "Fetching Trip History { refresh = $refresh }" }
        // With refresh false and, say, three cached trips, the cached list returns with no network
        // call; refresh true always calls the API.
        if (!refresh && pastTrips.value.isNotEmpty()) {
            return Result.success(pastTrips.value)
        }

        return managedCatching { api.tripHistory() }
            .onSuccess {
                log.d { "Trip History Response: itemsCount = ${it.size}" }
                // The cache and its flow change only on success; a failed fetch leaves the
                // previous list in place for collectors.
                pastTrips.value = it
            }
            .onFailure {
                log.d { "Trip History Response: ${it.getApiResLog()}" }
            }
    }

    override suspend fun sendReceiptToEmail(tripId: Long): Result<Unit> {
        log.d { "Sending Trip Receipt To Email { id = $tripId }" }
        return managedCatching {
            api.sendTripReceipt(tripId)
        }
            .onSuccess {
                log.d { "Send Trip Receipt Response" }
            }
            .onFailure {
                log.d { "Send Trip Receipt Response: ${it.getApiResLog()}" }
            }
    }

    override suspend fun rateTrip(tripId: Long, score: Int, comment: String?): Result<Unit> {
        log.d { "Rating Trip { id = $tripId, score = $score, comment = $comment }" }
        // A null comment goes into the body unchanged.
        val dto = RateTripBodyDTO(score, comment)
        return managedCatching {
            api.rateTrip(tripId, dto)
        }
            .onSuccess {
                log.d { "Rate Trip Response" }
            }
            .onFailure {
                log.d { "Rate Trip Response: ${it.getApiResLog()}" }
            }
    }

    override suspend fun deleteTrip(tripId: Long): Result<Unit> {
        log.d { "Delete Trip { id = $tripId }" }
        return managedCatching {
            // The API can answer normally yet report success false, so this case is checked
            // explicitly.
            val dto = api.deleteTrip(tripId)
            if (!dto.success) {
                // Throwing inside managedCatching turns the rejected delete into a failed Result
                // via ManagedException.transform, so callers handle it just like a network error.
                throw RuntimeException("Error deleting trip")
            }
        }
            .onSuccess { log.d { "Delete Trip Response" } }
            .onFailure { log.d { "Delete Trip Response: ${it.getApiResLog()}" } }
    }
}

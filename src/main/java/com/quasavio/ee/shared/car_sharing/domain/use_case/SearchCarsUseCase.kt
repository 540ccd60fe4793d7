/*
 * Searches cars in a map viewport: it widens the bounding box, queries the repository, retries
 * failed calls with doubling delays and per-error-kind limits, and spreads cars sharing one
 * position onto small ellipses so each stays distinguishable. The retry loop owns all counters,
 * and normalization runs on each successful result before it is returned.
 */
package com.quasavio.ee.shared.car_sharing.domain.use_case

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.car_sharing.domain.model.Car
import com.quasavio.ee.shared.car_sharing.domain.repository.CarSharingRepository
import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.domain.model.LatLng
import com.quasavio.ee.shared.core.util.MathUtils
import com.quasavio.ee.shared.core.util.RetryConfig
import io.ktor.http.HttpStatusCode
import java.util.concurrent.CancellationException
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.datetime.LocalDateTime

class SearchCarsUseCase(
    private val repository: CarSharingRepository,
    private val log: Logger,
) {
    suspend operator fun invoke(
        northeast: LatLng,
        southwest: LatLng,
        startDate: LocalDateTime,
        endDate: LocalDateTime,
    ): Result<List<Car>> {
        val latitudeDelta = northeast.lat - southwest.lat
        val longitudeDelta = northeast.lng - southwest.lng
        // Each edge moves out by a sixth of the span, so a latitude span of 50.0 to 50.6 (delta
        // 0.6) becomes 49.9 to 50.7, covering cars just outside the visible area.
        val latitudeOffset = latitudeDelta / 6
        val longitudeOffset = longitudeDelta / 6

        val fixedSouthWest =
            LatLng(lat = southwest.lat - latitudeOffset, lng = southwest.lng - longitudeOffset)
        val fixedNorthEast =
            LatLng(lat = northeast.lat + latitudeOffset, lng = northeast.lng + longitudeOffset)

        // Retries with exponential backoff, limited per error kind by the retry config
        val retryConfig = RetryConfig.default
        var attempt = 0
        var networkErrorRetries = 0
        var tooManyRequestsRetries = 0
        var serverErrorRetries = 0
        // The delay doubles after every retried failure, giving waits of 200, 400, 800 ms and so
        // on.
        var delayMillis = 200L
        while (true) {
            attempt++
            val result = repository.searchCars(fixedNorthEast, fixedSouthWest, startDate, endDate).mapCatching { cars ->
                withContext(Dispatchers.Main) {
                    normalizeMatchingCoordinates(cars)
                }
            }.recoverCatching {
                when {
                    // An unprocessable-entity client error becomes an empty successful list
                    // instead of a failure, so it is never retried.
                    it is RemoteApiError.ClientOrigin && it.isUnprocessableEntity -> emptyList()
                    else -> throw it
                }
            }
            if (result.isSuccess) return result

            when (val error = result.exceptionOrNull()) {
                null -> {}
                is CancellationException -> return result
                is NetworkingError -> {
                    // Each counter is compared to its own limit before it is incremented, so a
                    // limit of 2 allows two retries, meaning three calls in total.
                    if (networkErrorRetries == retryConfig.retriesOnNetworkError) return result
                    networkErrorRetries++
                }
                is RemoteApiError.ClientOrigin -> {
                    // Client errors other than too-many-requests are returned at once.
                    if (!error.isTooManyRequests ||
                        tooManyRequestsRetries == retryConfig.retriesOnTooManyRequests
                    ) return result
                    tooManyRequestsRetries++
                }
                else -> {
                    // Only remote-system errors with status 500 or higher are retried; every other
                    // error is returned unchanged.
                    if (error !is RemoteApiError.RemoteSystem ||
                        error.status.value < HttpStatusCode.InternalServerError.value ||
                        serverErrorRetries == retryConfig.retriesOnServerError
                    ) return result
                    serverErrorRetries++
                }
            }
            delay(delayMillis)
            delayMillis *= 2
        }
    }

    // Spreads cars sharing the same rounded position until no such groups remain
    private fun normalizeMatchingCoordinates(cars: List<Car>): List<Car> {
        var currentCars = cars
        do {
            var modifiedGroupsCount = 0

            log.i { "adjustMatchingCoordinates, cars: ${cars.size}" }
            // Spreading can move cars onto another group's rounded position, so the grouping
            // repeats until no group has more than one car.
            currentCars = currentCars.groupBy { it.position.rounded() }
                .flatMap { (_, group) ->
                    if (group.size > 1) modifiedGroupsCount++
                    spreadLocations(group)
                }
            log.i { "adjustMatchingCoordinates, modified groups: $modifiedGroupsCount, repeating: ${modifiedGroupsCount > 0}" }
        } while (modifiedGroupsCount > 0)

        return currentCars
    }

    /**
     * Grouping key: the position with MathUtils.round(4) applied to each axis, so nearby but
     * unequal coordinates still collide.
     */
    private fun LatLng.rounded(): LatLng {
        return with(MathUtils) { LatLng(lat.round(4), lng.round(4)) }
    }

    private fun spreadLocations(cars: List<Car>): List<Car> {
        if (cars.size <= 1) return cars

        // All cars in the group are placed around the first car's exact position.
        val location = cars.first().position
        log.i { "spreadLocations, cars: ${cars.size}, location: $location" }
        return cars.mapIndexed { index, car ->
            car.copy(
                position = placeOnCircle(
                    location,
                    index,
                    cars.size
                )
            )
        }
    }

    private fun placeOnCircle(
        center: LatLng,
        index: Int,
        count: Int,
    ): LatLng {
        // Angles start at a quarter turn, so with count 4, index 0 moves 0.0006 in longitude, and
        // index 1 moves 0.0003 south.
        val angle = index * (2 * PI) / count + PI / 2
        return LatLng(
            lat = center.lat + cos(angle) * SPREAD_LAT,
            lng = center.lng + sin(angle) * SPREAD_LNG,
        )
    }

    companion object {
        /**
         * The longitude radius is twice the latitude radius, so the points lie on an ellipse, not
         * a circle.
         */
        private const val SPREAD_LAT = 0.0003
        private const val SPREAD_LNG = 0.0006
    }
}

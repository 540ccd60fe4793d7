/*
 * Turns app settings into a list of offered services, fetches service clusters around a location
 * from the remote API, and stores a per-service onboarding flag. The service list is rebuilt from
 * the core repository's settings stream. The cluster fetch builds one search body, calls the API
 * in a loop, maps each response to clusters, and decides from the error kind whether to wait and
 * retry. Onboarding flags are plain booleans in Settings, keyed by the service type's name.
 */
package com.quasavio.ee.shared.core_services.data.repository

import co.touchlab.kermit.Logger

import com.russhwolf.settings.Settings
import com.quasavio.ee.shared.core.data.ManagedException
import com.quasavio.ee.shared.core.data.getApiResLog
import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.domain.model.AppSettings
import com.quasavio.ee.shared.core.domain.repository.CoreRepository
import com.quasavio.ee.shared.core.util.toStringExpanded
import com.quasavio.ee.shared.core.util.RetryConfig
import com.quasavio.ee.shared.core_services.data.api.CoreServicesApi
import com.quasavio.ee.shared.core_services.data.api.serviceType
import com.quasavio.ee.shared.core_services.data.api.toLatLng
import com.quasavio.ee.shared.core_services.data.api.SearchServicesBodyDTO
import com.quasavio.ee.shared.core_services.domain.model.ClusteredServicesParams
import com.quasavio.ee.shared.core_services.domain.model.Service
import com.quasavio.ee.shared.core_services.domain.model.ServiceCluster
import com.quasavio.ee.shared.core_services.domain.model.ServiceType
import com.quasavio.ee.shared.core_services.domain.repository.CoreServicesRepository

import io.ktor.http.HttpStatusCode

import java.util.concurrent.CancellationException

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map

/**
 * The settings store backs only the onboarding flags, and the logger is used only by the cluster
 * fetch and the onboarding setter.
 */
class CoreServicesRepositoryImpl(
    private val coreRepository: CoreRepository,
    private val api: CoreServicesApi,
    private val settings: Settings,
    private val log: Logger
) : CoreServicesRepository {

    /**
     * Emits a new list for each non-null settings value, in the fixed order car sharing, food
     * ordering, scooters, delivery. Each entry is left out when its setting is absent or false, so
     * the list can be empty.
     */
    override fun availableServicesFlow(): Flow<List<Service>> = coreRepository.appSettingsFlow
        .filterNotNull()
        .map { appSettings ->
            listOfNotNull(
                appSettings.toCarSharingServiceOrNull(),
                appSettings.foodOrderingUrl?.let {
                    Service(
                        type = ServiceType.FoodOrdering,
                        nameShortKey = "foodordering_service_button_title",
                        nameLongKey = "foodordering_service_button_title_long",
                        badgeShortKey = null,
                        badgeLongKey = null,
                        iconKey = "ic_food_ordering",
                        externalUrl = it,
                        isIntegrationEnabled = false,
                    )
                },
                appSettings.scootersUrl?.let {
                    Service(
                        type = ServiceType.Scooters,
                        nameShortKey = "scooters_service_button_title",
                        nameLongKey = "scooters_service_button_title_long",
                        badgeShortKey = null,
                        badgeLongKey = null,
                        iconKey = "ic_scooters",
                        externalUrl = it,
                        isIntegrationEnabled = false,
                    )
                },
                if (appSettings.deliveryEnabled) {
                    Service(
                        type = ServiceType.Delivery,
                        nameShortKey = "delivery_service_button_title",
                        nameLongKey = "delivery_service_button_title_long",
                        badgeShortKey = null,
                        badgeLongKey = null,
                        iconKey = "ic_delivery",
                        externalUrl = null,
                        isIntegrationEnabled = false,
                    )
                } else null
            )
        }

    override suspend fun fetchClusteredServices(
        params: ClusteredServicesParams
    ): Result<List<ServiceCluster>> {
        // The same strings from toStringExpanded(7) go into both the log line and the request
        // body, so the log shows exactly what was sent.
        val lat = params.location.lat.toStringExpanded(7)
        val lng = params.location.lng.toStringExpanded(7)
        log.i { "Fetching clustered services. Location: $lat,$lng. Radius: ${params.radius}" }

        val body = SearchServicesBodyDTO(
            filters = SearchServicesBodyDTO.FiltersDTO(
                location = SearchServicesBodyDTO.LocationDTO(
                    lat = lat,
                    lng = lng,
                    radiusInMeters = params.radius.value
                )
            )
        )
        val retryConfig = RetryConfig.default
        // The wait is shared across all error kinds and doubles after every retry, for example
        // 200, 400, then 800 ms. So a server-error retry that follows two network retries waits
        // 800 ms, not 200.
        var delayMillis = 200L
        var networkErrorRetries = 0
        var tooManyRequestsRetries = 0
        var serverErrorRetries = 0
        var result: Result<List<ServiceCluster>>
        // Retries transient failures with a doubling delay, each kind up to its own limit
        while (true) {
            result = try {
                Result.success(api.searchServices(body))
            } catch (e: Throwable) {
                // Rethrowing keeps coroutine cancellation from being turned into a failure result
                // that the loop below would inspect.
                if (e is CancellationException) throw e
                Result.failure(ManagedException.transform(e))
            }.mapCatching { response ->
                val services = response.services ?: emptyList()
                services.mapNotNull { service ->
                    val type = service.serviceType ?: return@mapNotNull null
                    return@mapNotNull ServiceCluster(
                        type = type,
                        location = service.location.toLatLng()
                    )
                }
            }
                .onFailure { log.e { "Failed to fetch clustered services: ${it.getApiResLog()}" } }

            // On success the loop ends at once, skipping the delay.
            if (result.isSuccess) break
            val error = result.exceptionOrNull()
            if (error != null) {
                when {
                    // mapCatching also captures cancellation thrown while mapping, so this ends
                    // the loop and returns that failure instead of retrying.
                    error is CancellationException -> break
                    error is NetworkingError -> {
                        // The limit is checked before incrementing, so a limit of N allows N
                        // retries and N+1 attempts. With a limit of 2, the third network failure
                        // breaks.
                        if (networkErrorRetries == retryConfig.retriesOnNetworkError) break
                        networkErrorRetries++
                    }
                    error is RemoteApiError.ClientOrigin -> {
                        // Client-side errors stop immediately unless they are flagged as too many
                        // requests. Those get their own separate retry budget.
                        if (!error.isTooManyRequests ||
                            tooManyRequestsRetries == retryConfig.retriesOnTooManyRequests
                        ) break
                        tooManyRequestsRetries++
                    }
                    else -> {
                        // Only remote system errors with status 500 or above are retried. For
                        // example, a 503 counts against the server budget, while any other error
                        // type stops the loop.
                        if (error !is RemoteApiError.RemoteSystem ||
                            error.status.value < HttpStatusCode.InternalServerError.value ||
                            serverErrorRetries == retryConfig.retriesOnServerError
                        ) break
                        serverErrorRetries++
                    }
                }
            }
            delay(delayMillis)
            delayMillis *= 2
        }
        // Returns either the success or the last failure seen, whichever ended the loop.
        return result
            .onSuccess { log.i { "Successfully fetched ${it.size} clustered services." } }
    }

    /**
     * A flag never written reads as false, so every service starts as not onboarded.
     */
    override fun isOnBoardingCompleted(type: ServiceType): Boolean =
        settings.getBoolean(type.onBoardingCompletedKey, false)

    override fun setOnBoardingCompleted(type: ServiceType, completed: Boolean) {
        log.i { "Updating onboarding completed to $completed for $type" }
        settings.putBoolean(type.onBoardingCompletedKey, completed)
    }

    /**
     * Produces an entry if either the map is enabled or a URL is present. With only the map
     * enabled, externalUrl is null and isIntegrationEnabled is true.
     */
    private fun AppSettings.toCarSharingServiceOrNull(): Service? {
        if (!isCarSharingMapEnabled && carSharingUrl == null) {
            return null
        }
        return Service(
            type = ServiceType.CarSharing,
            nameShortKey = "carsharing_service_button_title",
            nameLongKey = "carsharing_service_button_title_long",
            badgeShortKey = null,
            badgeLongKey = null,
            iconKey = "ic_car_sharing",
            externalUrl = carSharingUrl,
            isIntegrationEnabled = isCarSharingMapEnabled
        )
    }

    companion object {
        /**
         * The key is built by lowercasing the type's name. A type named CarSharing maps to
         * "service.carsharing_onboarding_completed", so renaming a type orphans its stored flag.
         */
        private val ServiceType.onBoardingCompletedKey: String
            get() = "service.${name.lowercase()}_onboarding_completed"
    }
}

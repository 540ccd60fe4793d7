/*
 * Wraps the trip endpoints of TripApi into Result values and turns trip socket messages into
 * TripEvents that are published on one shared flow. Each API call converts any non-cancellation
 * throwable with ManagedException.transform and logs the outcome; a successful create or cancel
 * also emits an event. The constructor starts two collectors in the injected scope: one resets the
 * in-memory cache when the token becomes null, the other parses socket payloads and dispatches
 * them by event name. The share-location flag is stored in Settings and mirrored in a StateFlow,
 * and the ride reason choices live only in the cache.
 */
package com.quasavio.ee.shared.trip.data.repository

import co.touchlab.kermit.Logger

import com.russhwolf.settings.Settings
import com.russhwolf.settings.get
import com.russhwolf.settings.set
import com.quasavio.ee.shared.core.AppInfo
import com.quasavio.ee.shared.core.data.ManagedException
import com.quasavio.ee.shared.core.data.getApiResLog
import com.quasavio.ee.shared.core.data.mapper.toLatLng
import com.quasavio.ee.shared.core.data.mapper.toLatLngBodyDTO
import com.quasavio.ee.shared.core.data.ws.SocketEventName
import com.quasavio.ee.shared.core.data.ws.SocketEventsManager
import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.domain.model.LatLng
import com.quasavio.ee.shared.core.domain.repository.CoreRepository
import com.quasavio.ee.shared.core.domain.repository.TokenRepository
import com.quasavio.ee.shared.core.util.RetryConfig
import com.quasavio.ee.shared.core.util.toStringExpanded
import com.quasavio.ee.shared.trip.data.api.TripApi
import com.quasavio.ee.shared.trip.data.api.dto.AutoSearchRequestStatusDTO
import com.quasavio.ee.shared.trip.data.api.dto.RefreshScheduledTasksListDTO
import com.quasavio.ee.shared.trip.data.api.dto.ShareLocationBodyDTO
import com.quasavio.ee.shared.trip.data.api.dto.TaskAssignedDTO
import com.quasavio.ee.shared.trip.data.api.dto.TaskCancelledDTO
import com.quasavio.ee.shared.trip.data.api.dto.TaskUnassignedDTO
import com.quasavio.ee.shared.trip.data.api.dto.UpdateTipsAmountBodyDTO
import com.quasavio.ee.shared.trip.data.mapper.toBodyDTO
import com.quasavio.ee.shared.trip.data.mapper.toRideReason
import com.quasavio.ee.shared.trip.data.mapper.toScheduledTrip
import com.quasavio.ee.shared.trip.domain.model.CancelTripParams
import com.quasavio.ee.shared.trip.domain.model.CreateTripParams
import com.quasavio.ee.shared.trip.domain.model.OnRefreshScheduledTrips
import com.quasavio.ee.shared.trip.domain.model.OnRequestRejected
import com.quasavio.ee.shared.trip.domain.model.OnRequestTimeout
import com.quasavio.ee.shared.trip.domain.model.OnRequestingDriver
import com.quasavio.ee.shared.trip.domain.model.OnScheduledTripAssigned
import com.quasavio.ee.shared.trip.domain.model.OnScheduledTripUnassigned
import com.quasavio.ee.shared.trip.domain.model.OnTripCancelled
import com.quasavio.ee.shared.trip.domain.model.OnTripCreated
import com.quasavio.ee.shared.trip.domain.model.RideReason
import com.quasavio.ee.shared.trip.domain.model.RideReasonData
import com.quasavio.ee.shared.trip.domain.model.ScheduledTrip
import com.quasavio.ee.shared.trip.domain.model.TripEvent
import com.quasavio.ee.shared.trip.domain.model.UpdateTipsAmountData
import com.quasavio.ee.shared.trip.domain.repository.TripRepository

import io.ktor.http.HttpStatusCode

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDateTime
import kotlinx.serialization.json.Json

internal class TripRepositoryImpl(
    private val api: TripApi,
    private val tokenRepository: TokenRepository,
    private val coreRepository: CoreRepository,
    private val coroutineScope: CoroutineScope,
    private val socketEvents: SocketEventsManager,
    private val settings: Settings,
    private val appInfo: AppInfo,
    private val json: Json,
    private val log: Logger,
) : TripRepository {

    /**
     * Holds per-session ride reason choices; every change goes through update, which re-applies
     * the lambda if another thread changed the value in between, so concurrent saves and clears do
     * not overwrite each other.
     */
    private val _cache = MutableStateFlow(TripCache())
    /**
     * Created with no replay and no buffer, so emit suspends until every current collector has
     * taken the event, and an event sent while nobody collects is lost; sendEvent launches a
     * coroutine for each emit so callers never wait on collectors.
     */
    private val _eventsFlow = MutableSharedFlow<TripEvent>()
    /**
     * Seeded from the persisted flag when the repository is built; a missing key reads as false.
     */
    private val _isShareLocationOnFlow = MutableStateFlow<Boolean>(
        settings[SHARE_LOCATION_KEY] ?: false
    )
    override fun isShareLocationOnFlow(): Flow<Boolean> = _isShareLocationOnFlow

    /**
     * Both collectors run in the injected scope, so they stop only when that scope is cancelled or
     * their source flow completes.
     */
    init {
        coroutineScope.launch {
            listenSessionAndDispose()
        }
        coroutineScope.launch {
            listenSocketEvents()
        }
    }

    override fun events(): Flow<TripEvent> = _eventsFlow

    /**
     * Returns the server-assigned id; on success the OnTripCreated event marks the trip as
     * scheduled exactly when params.scheduleAt is non-null, e.g. a null scheduleAt gives scheduled
     * = false.
     */
    override suspend fun create(params: CreateTripParams): Result<Long> {
        val paramsDTO = params.toBodyDTO(appInfo)
        log.i { "Create trip. Params: $params." }
        val result: Result<Long> = try {
            Result.success(api.createTrip(paramsDTO).id)
        } catch (e: Throwable) {
            // Cancellation is rethrown so the calling coroutine is actually cancelled instead of
            // receiving a failed Result.
            if (e is CancellationException) throw e
            Result.failure(ManagedException.transform(e))
        }
        return result
            .onSuccess {
                log.i { "Create trip succeeded. Id: $it." }
                sendEvent(OnTripCreated(tripId = it, scheduled = params.scheduleAt != null))
            }
            .onFailure { log.e { "Create trip failed: ${it.getApiResLog()}" } }
    }

    /**
     * On success, emits the same OnTripCancelled event that a TripTaskCancelled socket message
     * produces, so collectors see one event type whether the cancel came from this client or from
     * the server.
     */
    override suspend fun cancel(
        tripId: Long,
        params: CancelTripParams
    ): Result<Unit> {
        val paramsDTO = params.toBodyDTO()
        log.i { "Cancel trip. Id: $tripId. Params: $paramsDTO." }
        val result: Result<Unit> = try {
            api.cancel(tripId, paramsDTO)
            Result.success(Unit)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            Result.failure(ManagedException.transform(e))
        }
        return result
            .onSuccess {
                log.i { "Cancel trip succeeded." }
                sendEvent(OnTripCancelled(tripId = tripId))
            }
            .onFailure { log.e { "Cancel trip failed: ${it.getApiResLog()}" } }
    }

    /**
     * An exception thrown while mapping the DTOs is caught the same way as a network failure, so
     * one bad item fails the whole list.
     */
    override suspend fun fetchScheduled(): Result<List<ScheduledTrip>> {
        log.i { "Fetch scheduled trips." }
        val result: Result<List<ScheduledTrip>> = try {
            Result.success(api.scheduledTrips().map { it.toScheduledTrip() })
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            Result.failure(ManagedException.transform(e))
        }
        return result
            .onSuccess {
                log.i { "Fetch scheduled trips succeeded. ${it.size} items." }
            }
            .onFailure { log.e { "Fetch scheduled trips failed: ${it.getApiResLog()}" } }
    }

    override suspend fun updateScheduledTime(
        tripId: Long,
        scheduleAt: LocalDateTime
    ): Result<Unit> {
        log.i { "Update scheduled time. TripId: $tripId. ScheduleAt: $scheduleAt." }
        return Result.success(Unit)
    }

    /**
     * Reads the persisted onboarding flag; an unset key counts as not done.
     */
    override fun isShareLocationOnboardingDone(): Boolean {
        return settings[SHARE_LOCATION_ONBOARDING_KEY] ?: false
    }

    override fun finishShareLocationOnboarding() {
        log.i { "Finish share location onboarding" }
        return settings.set(SHARE_LOCATION_ONBOARDING_KEY, true)
    }

    /**
     * The flag is written to Settings before the flow is updated, so a collector reacting to the
     * new value finds the same value on disk.
     */
    override fun setShareLocationOn(isOn: Boolean) {
        log.i { "Set share location ${if (isOn) "on" else "off"}" }
        settings[SHARE_LOCATION_KEY] = isOn
        _isShareLocationOnFlow.update { isOn }
    }

    override suspend fun shareLocation(latLng: LatLng): Result<Unit> {
        // Coordinates are reduced to 6 decimals before both logging and sending, so the log shows
        // exactly what goes to the server.
        val latLngBody = latLng.toLatLngBodyDTO(decimals = 6)
        log.i { "Share location. LatLng: ${latLngBody.lat},${latLngBody.lng}." }
        val result: Result<Unit> = try {
            val body = ShareLocationBodyDTO(location = latLngBody)
            api.shareLocation(body)
            Result.success(Unit)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            Result.failure(ManagedException.transform(e))
        }
        return result.onSuccess {
            log.i { "Share location succeeded" }
        }.onFailure {
            log.e { "Share location failed: ${it.getApiResLog()}" }
        }
    }

    /**
     * Only clears the cached ride reason choices; it makes no network call and leaves the
     * share-location settings as they are.
     */
    override fun onTripCompleted() {
        log.i { "Trip completed." }
        _cache.update {
            it.clearContractRideReasonChoices()
        }
    }

    /**
     * Stored only in the in-memory cache keyed by company id, so the choice does not survive
     * process restart and is lost on dispose.
     */
    override fun saveLastContractRideReason(
        companyId: Long,
        data: RideReasonData
    ) {
        log.i { "Save last contract ride reason. CompanyId: $companyId. Reason: ${data.reason}." }
        _cache.update {
            it.saveContractRideReasonChoice(companyId, data)
        }
    }

    /**
     * Reads the current cache snapshot synchronously; returns null when no choice was saved for
     * this company since the last clear or dispose.
     */
    override fun lastContractRideReason(companyId: Long): RideReasonData? {
        return _cache.value.contractRideReasonChoice(companyId)
    }

    override suspend fun fetchContractRideReasons(
        companyId: Long,
    ): Result<List<RideReason>> {
        log.i { "Fetching contract ride reasons. CompanyId: $companyId." }
        val result: Result<List<RideReason>> = try {
            Result.success(api.getContractRideReasons(companyId).map { it.toRideReason() })
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            Result.failure(ManagedException.transform(e))
        }
        return result.onSuccess {
            log.i { "Successfully fetched ${it.size} contract ride reasons." }
        }.onFailure {
            log.e { "Failed to fetch contract ride reasons: ${it.getApiResLog()}" }
        }
    }

    override suspend fun updateTipsAmount(data: UpdateTipsAmountData): Result<Unit> {
        // The amount is converted to Double and then formatted with data.decimals digits, and that
        // string, not a number, is what the body carries.
        val tipsAmount = data.amount.toDouble().toStringExpanded(data.decimals)
        log.i { "Update tips amount. TripId: ${data.tripId}. Amount: $tipsAmount." }
        val result: Result<Unit> = try {
            val dto = UpdateTipsAmountBodyDTO(tipsAmount)
            api.updateTipsAmount(data.tripId, dto)
            Result.success(Unit)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            Result.failure(ManagedException.transform(e))
        }
        return result.onSuccess {
            log.i { "Update tips amount succeeded" }
        }.onFailure {
            log.e { "Update tips amount failed: ${it.getApiResLog()}" }
        }
    }

    /**
     * Replaces the whole cache with an empty one; persisted settings and the share-location flow
     * are not touched.
     */
    override fun dispose() {
        log.i { "Dispose." }
        _cache.update { TripCache() }
    }

    // region Private
    private suspend fun listenSessionAndDispose() {
        // The filter lets only null tokens through, so dispose runs each time the session ends and
        // never on a token refresh.
        tokenRepository.tokenStateFlow
            .filter { it == null }
            .collect { dispose() }
    }

    private suspend fun listenSocketEvents() {
        // Messages are handled one after another inside collect; a message with null data, a
        // payload that fails to parse, or an unlisted name is dropped without an event.
        socketEvents.events.collect { event ->
            when (event.name) {
                SocketEventName.TripRequestingDriver -> {
                    event.data?.let { data ->
                        parse<AutoSearchRequestStatusDTO>(data)
                            ?.let { processRequestingDriverSocketEvent(it) }
                    }
                }
                SocketEventName.TripRequestRejectedV2 -> {
                    event.data?.let { data ->
                        parse<AutoSearchRequestStatusDTO>(data)
                            ?.let { processRequestRejectedV2SocketEvent(it) }
                    }
                }
                SocketEventName.TripRequestTimeoutV2 -> {
                    event.data?.let { data ->
                        parse<AutoSearchRequestStatusDTO>(data)
                            ?.let { processRequestTimeoutV2SocketEvent(it) }
                    }
                }
                SocketEventName.TripTaskAssigned -> {
                    event.data?.let { data ->
                        parse<TaskAssignedDTO>(data)
                            ?.let { processTaskAssignedSocketEvent(it) }
                    }
                }
                SocketEventName.TripTaskUnassigned -> {
                    event.data?.let { data ->
                        parse<TaskUnassignedDTO>(data)
                            ?.let { processTaskUnassignedSocketEvent(it) }
                    }
                }
                SocketEventName.TripTaskCancelled -> {
                    event.data?.let { data ->
                        parse<TaskCancelledDTO>(data)
                            ?.let { processTaskCancelledSocketEvent(it) }
                    }
                }
                SocketEventName.TripRefreshScheduledTasks -> {
                    event.data?.let { data ->
                        parse<RefreshScheduledTasksListDTO>(data)
                            ?.let { processRefreshScheduledTasksSocketEvent(it) }
                    }
                }
                else -> Unit
            }
        }
    }

    private fun processRequestingDriverSocketEvent(
        data: AutoSearchRequestStatusDTO
    ) {
        log.i {
            "Processing RequestingDriver socket event." +
                    " TripId: ${data.task.id}." +
                    " DriverId: ${data.driver.id}"
        }
        // Blank or null photo URLs become null so collectors need only a null check.
        sendEvent(
            OnRequestingDriver(
                tripId = data.task.id,
                driverId = data.driver.id,
                driverName = data.driver.name,
                driverPhotoSmallUrl = data.driver.photoSmallUrl.takeUnless { it.isNullOrBlank() },
                driverLocation = data.driver.location.toLatLng(),
                carId = data.car.id,
                carPhotoSmallUrl = data.car.photoSmallUrl.takeUnless { it.isNullOrBlank() },
            )
        )
    }

    private fun processRequestRejectedV2SocketEvent(
        data: AutoSearchRequestStatusDTO
    ) {
        log.i {
            "Processing RequestRejectedV2 socket event." +
                    " TripId: ${data.task.id}." +
                    " DriverId: ${data.driver.id}"
        }
        sendEvent(OnRequestRejected(tripId = data.task.id))
    }

    private fun processRequestTimeoutV2SocketEvent(
        data: AutoSearchRequestStatusDTO
    ) {
        log.i {
            "Processing RequestTimeoutV2 socket event." +
                    " TripId: ${data.task.id}." +
                    " DriverId: ${data.driver.id}"
        }
        sendEvent(OnRequestTimeout(tripId = data.task.id))
        // The timeout message is the only one answered with a pong, carrying the event's own name
        // value and the trip id.
        sendPong(
            SocketEventName.TripRequestTimeoutV2,
            tripId = data.task.id,
        )
    }

    private fun processTaskAssignedSocketEvent(
        data: TaskAssignedDTO
    ) {
        log.i { "Processing TaskAssigned socket event. TripId: ${data.taskId}." }
        sendEvent(OnScheduledTripAssigned(tripId = data.taskId))
    }

    private fun processTaskUnassignedSocketEvent(
        data: TaskUnassignedDTO
    ) {
        log.i { "Processing TaskUnassigned socket event. TripId: ${data.taskId}." }
        sendEvent(OnScheduledTripUnassigned(tripId = data.taskId))
    }

    private fun processTaskCancelledSocketEvent(
        data: TaskCancelledDTO
    ) {
        log.i { "Processing TaskCancelled socket event. TripId: ${data.taskId}." }
        sendEvent(OnTripCancelled(tripId = data.taskId))
    }

    private fun processRefreshScheduledTasksSocketEvent(
        data: RefreshScheduledTasksListDTO
    ) {
        log.i { "Processing RefreshScheduledTasks socket event. TripId: ${data.taskId}." }
        sendEvent(OnRefreshScheduledTrips(tripId = data.taskId))
    }

    private fun sendEvent(event: TripEvent) {
        coroutineScope.launch {
            _eventsFlow.emit(event)
        }
    }

    /**
     * Retries the pong in its own coroutine until it succeeds or a limit is reached, keeping a
     * separate counter per error kind. The delay starts at 200 ms and doubles after every retry of
     * any kind; for example, three network failures followed by success wait 200 + 400 + 800 =
     * 1400 ms. Because the counters are independent, mixed failures can retry more times in total
     * than any single limit allows.
     */
    private fun sendPong(
        event: SocketEventName,
        tripId: Long? = null,
    ) {
        coroutineScope.launch {
            val retryConfig = RetryConfig.default
            var retryAttempts = 0
            var retries = 0
            var serverErrorRetries = 0
            var tooManyRequestsRetries = 0
            var delayDuration = 200L

            while (true) {
                // The pong is sent with no client username, only the action name and the optional
                // task id.
                val result = coreRepository.sendPong(
                    action = event.value,
                    clientUsername = null,
                    taskId = tripId,
                )
                if (result.isSuccess) {
                    return@launch
                } else {
                    // A CancellationException carried inside the Result ends the loop just like an
                    // explicit coroutine cancellation would.
                    when (val pong = result.exceptionOrNull()) {
                        is CancellationException -> return@launch
                        is NetworkingError -> {
                            if (retries < retryConfig.retriesOnNetworkError) {
                                retries++
                            } else {
                                return@launch
                            }
                        }
                        is RemoteApiError.ClientOrigin -> {
                            // Among client-side errors only a too-many-requests response is
                            // retried; any other client error stops at once.
                            if (pong.isTooManyRequests) {
                                if (tooManyRequestsRetries < retryConfig.retriesOnTooManyRequests) {
                                    tooManyRequestsRetries++
                                } else {
                                    return@launch
                                }
                            } else {
                                return@launch
                            }
                        }
                        is RemoteApiError.RemoteSystem -> {
                            // Only statuses of 500 and above count as retryable server errors; a
                            // RemoteSystem error below 500 stops the loop.
                            if (pong.status.value >= HttpStatusCode.InternalServerError.value) {
                                if (serverErrorRetries < retryConfig.retriesOnServerError) {
                                    serverErrorRetries++
                                } else {
                                    return@launch
                                }
                            } else {
                                return@launch
                            }
                        }
                        else -> return@launch
                    }
                }
                // Wait before next retry
                delay(delayDuration)
                // The delay keeps doubling without an upper bound; the loop ends only through the
                // per-kind limits or a result that is not retried.
                delayDuration *= 2
                retryAttempts++
            }
        }
    }

    /**
     * Reified so decodeFromString can resolve the serializer for T at each call site; a malformed
     * payload is logged with its message only and yields null, which the dispatcher treats as no
     * event.
     */
    private inline fun <reified T> parse(jsonData: String): T? {
        return runCatching { json.decodeFromString<T>(jsonData) }
            .onFailure { log.e { "Error caught while parsing socket event: ${it.message}" } }
            .getOrNull()
    }
    // endregion

    private companion object {
        /**
         * Settings keys for the share-location flag and for its onboarding flag; changing them
         * makes previously stored values unreadable.
         */
        const val SHARE_LOCATION_KEY = "trip.share_location"
        const val SHARE_LOCATION_ONBOARDING_KEY = "trip.share_location_onboarding"
    }
}

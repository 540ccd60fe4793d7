/*
 * Keeps the client's in-memory trip state: the trip being requested, the active trip, the last
 * finished trip id and a cached list of unrated trips. It updates that state from network calls
 * and from incoming trip events. Network calls go through withNetOrRetryConfig, which retries
 * according to the kind of failure. requestTrip and fetchActiveTrip fill the requesting and active
 * fields, handleTripTaken moves a requested trip to active, and completion, removal, cancel or a
 * failed request clear everything through clearActiveTripData. Whenever the active trip is
 * replaced or cleared, sendPaymentTripId pushes the current trip id to the payment repository.
 */
package com.quasavio.ee.data.trip

import com.quasavio.ee.AppComponent
import com.quasavio.ee.data.entity.CreatedTaskInfoEntity
import com.quasavio.ee.data.entity.CurrentTaskEntity
import com.quasavio.ee.data.entity.CurrentTaskInfoEntity
import com.quasavio.ee.data.entity.UnratedTripEntity
import com.quasavio.ee.data.network.ApiService
import com.quasavio.ee.data.trip.TripRepository.TripRequestParams
import com.quasavio.ee.map.google.toLatLng
import com.quasavio.ee.models.DriverChanged
import com.quasavio.ee.models.InFinish
import com.quasavio.ee.models.InPlace
import com.quasavio.ee.models.TaskDelay
import com.quasavio.ee.shared.core.data.getApiResLog
import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.domain.use_case.GetAppSettings
import com.quasavio.ee.shared.core.util.RetryConfig
import com.quasavio.ee.shared.feature.trip.domain.use_case.GetTripRoute
import com.quasavio.ee.shared.payment.domain.model.PaymentMethodType
import com.quasavio.ee.shared.payment.domain.repository.PaymentRepository
import com.quasavio.ee.shared.trip.domain.model.CreateTripParams
import com.quasavio.ee.shared.trip.domain.use_case.CreateTrip
import com.quasavio.ee.util.log.L
import io.ktor.http.HttpStatusCode
import kotlinx.coroutines.delay
import java.util.concurrent.CancellationException

class TripRepositoryImpl(
    private val api: ApiService,
) : TripRepository {

    companion object {
        private const val TAG = "TripRepository"
    }

    /**
     * Resolved from the Koin container on first use rather than passed to the constructor; only
     * sendPaymentTripId uses it.
     */
    private val paymentRepository by lazy {
        AppComponent.koin.get<PaymentRepository>()
    }

    /**
     * Resolved from Koin on first use; only requestTrip calls it.
     */
    private val createTrip by lazy {
        AppComponent.koin.get<CreateTrip>()
    }

    /**
     * Set by createSession, either from the active trip's odrd_trip_id or from a newly created
     * session; set to null when session creation fails.
     */
    private var sessionId: String? = null

    /**
     * Replaced as a whole only when fetchUnratedTrips gets a non-null list, so a failed fetch
     * keeps the previous contents.
     */
    private val unratedTripsList = mutableListOf<UnratedTripEntity>()

    /**
     * The trip currently assigned to the client, with its route attached; state_id is advanced
     * locally by handleTripInPlace and handleTripClientBoarded.
     */
    private var activeTrip: CurrentTaskEntity? = null
    /**
     * Id of a trip that has been asked for but not yet taken; set by a successful requestTrip or
     * by fetchActiveTrip for a trip in STATE_ASKING, and cleared by handleTripTaken or
     * clearActiveTripData.
     */
    private var requestingTripId: Long? = null
    /**
     * Parameters of the latest requestTrip, read by requestingDriverId and isAutoSearchTrip; a
     * null driverUsername means auto search.
     */
    private var requestingParams: TripRequestParams? = null
    /**
     * Set only by handleTripCompleted and never cleared, so it outlives clearActiveTripData.
     */
    private var lastTripId: Long? = null

    /**
     * True while requestTrip is waiting for createTrip.
     */
    private var isCreatingRequest: Boolean = false

    init {
        L.d(TAG, "init")
    }

    /**
     * Repeats [block] while it fails with a retryable error (network, too many requests or server error),
     * up to the limits of [config], waiting 200 ms before the first retry and doubling the wait each time.
     */
    private suspend inline fun <T> withNetOrRetryConfig(config: RetryConfig, block: () -> Result<T>): Result<T> {
        // Each error kind has its own counter, so a block that only fails with network errors runs
        // at most retriesOnNetworkError + 1 times, but mixed errors can add up to more attempts.
        var networkRetries = 0
        var tooManyRequestsRetries = 0
        var serverErrorRetries = 0
        var delayMillis = 200L
        while (true) {
            val result = block()
            if (result.isSuccess) return result
            val error = result.exceptionOrNull()
            if (error != null) {
                when (error) {
                    is CancellationException -> return result
                    is NetworkingError -> {
                        if (networkRetries == config.retriesOnNetworkError) return result
                        networkRetries++
                    }
                    is RemoteApiError.ClientOrigin -> {
                        // Client-side errors are retried only when they mean too many requests;
                        // any other client error is returned at once.
                        if (!error.isTooManyRequests || tooManyRequestsRetries == config.retriesOnTooManyRequests) return result
                        tooManyRequestsRetries++
                    }
                    else -> {
                        // Only a RemoteSystem error with status 500 or above is retried: a 503 is
                        // retried, while a 404 or any unlisted exception type is returned as is.
                        if (error !is RemoteApiError.RemoteSystem ||
                            error.status.value < HttpStatusCode.InternalServerError.value ||
                            serverErrorRetries == config.retriesOnServerError
                        ) return result
                        serverErrorRetries++
                    }
                }
            }
            // The wait grows whatever the error kind and has no upper bound: 200, 400, 800, 1600
            // ms and so on.
            delay(delayMillis)
            delayMillis *= 2
        }
    }

    override suspend fun fetchUnratedTrips() {
        L.d(TAG, "fetchUnratedTrips")
        val result = withNetOrRetryConfig(RetryConfig.default) { api.unratedTrips() }
        if (result.isSuccess) L.d(TAG, "fetchUnratedTrips Success")
        result.exceptionOrNull()?.let { L.d(TAG, "fetchUnratedTrips Failure: ${getApiResLog(it)}") }
        // The cache is touched only when the response carries a list.
        result.getOrNull()?.unrated_tasks?.let { list ->
            unratedTripsList.clear()
            unratedTripsList += list
        }
    }

    /**
     * Returns null until a fetch has succeeded, or when the id is not in the last fetched list.
     */
    override fun unratedTrip(id: Long): UnratedTripEntity? {
        return unratedTripsList.find { it.task.id == id }
    }

    override suspend fun fetchActiveTrip(): Boolean {
        // Only the first active trip is used
        L.d(TAG, "fetchActiveTrip")

        val currentTasksResult = withNetOrRetryConfig(RetryConfig.maxValue) { api.currentTasks() }
        if (currentTasksResult.isSuccess) L.d(TAG, "fetchActiveTrip Success: ${currentTasksResult.getOrThrow().size} items")
        currentTasksResult.exceptionOrNull()?.let { L.d(TAG, "fetchActiveTrip Failure: ${getApiResLog(it)}") }

        val currentTask = currentTasksResult.getOrNull()?.firstOrNull()
        // The lambda parameter getTripRoute holds the task id. A failed route lookup gives a null
        // route, but the trip is still stored.
        val route = currentTask?.task?.id?.let { getTripRoute ->
            val getRouteParams = GetTripRoute.Params(getTripRoute)
            AppComponent.koin.get<GetTripRoute>()
                .invoke(getRouteParams)
                .getOrNull()
        }

        // When the call fails or returns no tasks, activeTrip keeps its previous value instead of
        // being cleared.
        if (currentTask != null) {
            activeTrip = currentTask.copy(
                task = run {
                    val appUrlLink = currentTask.task.app_web_ui_url
                    currentTask.task.copy(
                        app_web_ui_url = if (appUrlLink != null && AppComponent.koin.get<GetAppSettings>().invoke().shareTripEnabled) appUrlLink else null
                    )
                },
                route = route,
            ).also {
                // A trip still being asked for is both active and requesting, so a later
                // handleTripTaken can match it; other states leave requestingTripId as it was.
                if (it.task.state_id == CurrentTaskInfoEntity.STATE_ASKING) {
                    requestingTripId = it.task.id
                }
            }
            // After the assignment, so the payment repository gets this trip's id, not the
            // previous one.
            sendPaymentTripId()
        }

        // Reports only whether the call succeeded, not whether an active trip was found.
        return currentTasksResult.isSuccess
    }

    override fun isCreatingRequest(): Boolean = isCreatingRequest

    override fun requestingTripId(): Long? = requestingTripId

    override fun requestingDriverId(): Long? = requestingParams?.driverId

    override fun isAutoSearchTrip(): Boolean = requestingParams?.driverUsername == null

    override fun lastTripId(): Long? = lastTripId

    override fun activeTripId(): Long? = activeTrip?.task?.id

    override fun activeTrip(): CurrentTaskEntity? = activeTrip

    override suspend fun requestTrip(
        params: TripRequestParams,
    ): Result<CreatedTaskInfoEntity> {
        // Set before the suspending call so isCreatingRequest() and requestingDriverId() describe
        // the request while it is in flight.
        isCreatingRequest = true
        requestingParams = params

        val requestTripParams = params.run {
            CreateTripParams(
                queueId = queueId,
                fixPriceHash = fixPriceHash,
                categoryId = categoryId,
                tariffId = tariffId,
                driverUsername = driverUsername,
                draft = draft,
                waypoints = waypoints.map {
                    CreateTripParams.Waypoint(
                        latLng = it.latLng.toLatLng(),
                        address = it.street,
                        placeId = it.placeId,
                    )
                },
                paymentMethodId = paymentMethod.type.id,
                contractCompanyId = (paymentMethod.type as? PaymentMethodType.Contract)?.contractCompanyId,
                contractGroupId = (paymentMethod.type as? PaymentMethodType.Contract)?.contractGroupId,
                useClientBonus = useClientBonus,
                partnerSource = partnerSource,
                comment = comment,
                rideReasonData = rideReasonData,
                scheduleAt = null,
            )
        }
        // The side effects run on the raw Long result before map wraps it. A failure clears all
        // trip state, including the requestingParams set just above.
        return createTrip(requestTripParams).also { createTripResult ->
            if (createTripResult.isSuccess) {
                requestingTripId = createTripResult.getOrThrow()
            }
            if (createTripResult.exceptionOrNull() != null) {
                clearActiveTripData()
            }
            isCreatingRequest = false
        }.map {
            CreatedTaskInfoEntity(id = it)
        }
    }

    override suspend fun createSession(): Boolean {
        L.d(TAG, "createSession")

        // With an active trip, the session id comes from that trip and no network call is made.
        activeTrip?.let {
            sessionId = it.task.odrd_trip_id
            return true
        }

        val result = withNetOrRetryConfig(RetryConfig.maxValue) { api.createTaskSession() }
        if (result.isSuccess) {
            sessionId = result.getOrThrow().id
            return true
        }
        sessionId = null
        return false
    }

    override suspend fun cancelTrip(message: String?, reasonId: Int?): Boolean {
        // The requesting trip takes precedence over the active one.
        val tripId = requestingTripId ?: activeTrip?.task?.id
        L.d(TAG, "cancelTrip[message:$message][reasonId:$reasonId][tripId:$tripId]")
        if (tripId != null) {
            val result = withNetOrRetryConfig(RetryConfig.default) {
                // Missing arguments are sent as "." and -1.
                api.cancelTask(tripId, message ?: ".", reasonId ?: -1)
            }
            if (result.isSuccess) L.d(TAG, "cancelTrip[message:$message][reasonId:$reasonId][tripId:$tripId] Success")
            result.exceptionOrNull()?.let { L.d(TAG, "cancelTrip[message:$message][reasonId:$reasonId][tripId:$tripId] Failure: ${getApiResLog(it)}") }
            if (result.isSuccess) {
                clearActiveTripData()
            }
        }
        // True when no trip state remains: with no trip id it returns true without a call, and
        // after a failed cancel it returns false because the state is kept.
        return requestingTripId == null && activeTrip == null
    }

    override fun handleTripRemoved(id: Long): Boolean {
        val tripId = requestingTripId ?: activeTrip?.task?.id
        L.d(TAG, "handleTripRemoved[id:$id][localTripId:$tripId]")

        // Compares only against the id chosen above, so while a request is pending the active
        // trip's id is not checked.
        return if (id == tripId) {
            clearActiveTripData()
            true
        } else {
            false
        }
    }

    override fun handleTripTaken(args: CurrentTaskEntity): Boolean {
        L.d(TAG, "handleTripTaken[id:${args.task.id}][requestingTripId:$requestingTripId]")

        // Accepts only the requested trip and only when its state is positive and not draft; for
        // example, a state_id of 0 is rejected and the trip stays requesting.
        return if (requestingTripId == args.task.id && args.task.state_id > 0 && args.task.state_id != CurrentTaskInfoEntity.STATE_DRAFT) {
            activeTrip = args
            requestingTripId = null
            sendPaymentTripId()
            true
        } else {
            false
        }
    }

    override fun handleTripDelayed(args: TaskDelay): Boolean {
        val activeTripId = activeTrip?.task?.id
        L.d(TAG, "handleTripDelayed[id:${args.taskId}][activeTripId:$activeTripId]")

        // Only checks that the event belongs to the active trip; no state is changed.
        return if (activeTripId != null && args.taskId == activeTripId) {
            true
        } else {
            false
        }
    }

    override fun handleTripInPlace(args: InPlace): Boolean {
        val activeTripId = activeTrip?.task?.id
        L.d(TAG, "handleTripInPlace[id:${args.taskId}][activeTripId:$activeTripId]")

        return if (activeTripId != null && args.taskId == activeTripId) {
            // True only on an actual transition. A trip already arrived or on board is not moved
            // back, so a repeated event reports no change.
            if (activeTrip!!.task.state_id != CurrentTaskInfoEntity.STATE_DRIVER_ARRIVED && activeTrip!!.task.state_id != CurrentTaskInfoEntity.STATE_ON_BOARD) {
                activeTrip = activeTrip?.copy(
                    task = activeTrip!!.task.copy(
                        state_id = CurrentTaskInfoEntity.STATE_DRIVER_ARRIVED,
                    ),
                )
                true
            } else {
                false
            }
        } else {
            false
        }
    }

    override fun handleTripDriverLocationChanged(args: DriverChanged): Boolean {
        val activeTripId = activeTrip?.task?.id
        L.d(TAG, "handleTripDriverLocationChanged[id:${args.taskId}][activeTripId:$activeTripId]")
        // Only reports whether the event belongs to the active trip.
        return activeTripId != null && args.taskId == activeTripId
    }

    override fun handleTripDriverIsWaiting(tripId: Long): Boolean {
        val activeTripId = activeTrip?.task?.id
        L.d(TAG, "handleTripDriverIsWaiting[id:$tripId][activeTripId:$activeTripId]")
        return activeTripId != null && tripId == activeTripId
    }

    override fun handleTripClientBoarded(id: Long): Boolean {
        val activeTripId = activeTrip?.task?.id
        L.d(TAG, "handleTripClientBoarded[id:$id][activeTripId:$activeTripId]")

        return if (activeTripId != null && id == activeTripId) {
            // A second boarding event for the same trip returns false because the state is already
            // on board.
            if (activeTrip!!.task.state_id != CurrentTaskInfoEntity.STATE_ON_BOARD) {
                activeTrip = activeTrip?.copy(
                    task = activeTrip!!.task.copy(
                        state_id = CurrentTaskInfoEntity.STATE_ON_BOARD,
                    ),
                )
                true
            } else {
                false
            }
        } else {
            false
        }
    }

    override fun handleTripCompleted(args: InFinish): Boolean {
        val activeTripId = activeTrip?.task?.id
        L.d(TAG, "handleTripCompleted[id:${args.taskId}][activeTripId:$activeTripId]")

        return if (activeTripId != null && args.taskId == activeTripId) {
            // The id is saved before clearActiveTripData wipes activeTrip.
            this.lastTripId = activeTripId
            clearActiveTripData()
            true
        } else {
            false
        }
    }

    override fun updateTipsAmount(amount: Float) {
        // With no active trip, the safe call skips the copy and its arguments, so the !! is not
        // evaluated and nothing changes.
        activeTrip = activeTrip?.copy(
            task = activeTrip!!.task.copy(
                tips = amount,
            )
        )
    }

    override suspend fun sendMessageToDriver(message: String): Boolean {
        val tripId = activeTrip?.task?.id
        L.d(TAG, "sendMessageToDriver[message:$message][tripId:$tripId]")
        // Only the active trip is used; a trip that is still being requested gets no message.
        return if (tripId != null) {
            val result = withNetOrRetryConfig(RetryConfig.default) {
                api.sendTaskNotice(tripId, message)
            }
            if (result.isSuccess) L.d(TAG, "sendMessageToDriver[message:$message][tripId:$tripId] Success")
            result.exceptionOrNull()?.let { L.d(TAG, "sendMessageToDriver[message:$message][tripId:$tripId] Failure: ${getApiResLog(it)}") }
            result.isSuccess
        } else {
            false
        }
    }

    /**
     * Resets the request and active-trip state only; sessionId, lastTripId and the unrated list
     * are kept. The closing sendPaymentTripId call therefore sends null.
     */
    override fun clearActiveTripData() {
        L.d(TAG, "clearActiveTripData")
        isCreatingRequest = false
        requestingParams = null
        requestingTripId = null
        activeTrip = null
        sendPaymentTripId()
    }

    private fun sendPaymentTripId() {
        val activeTrip = this.activeTrip?.task
        // Uses the same state filter as handleTripTaken, so a draft trip or one with a
        // non-positive state is sent as null.
        val tripId = activeTrip
            ?.takeIf { it.state_id > 0 && it.state_id != CurrentTaskInfoEntity.STATE_DRAFT }
            ?.id
        paymentRepository.updateTripId(tripId)
    }
}

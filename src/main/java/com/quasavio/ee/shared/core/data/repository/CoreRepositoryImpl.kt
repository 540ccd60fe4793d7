/*
 * Keeps app settings in sync with the backend while a user session exists, and sends pong
 * acknowledgements. On creation it watches whether a session exists. When one starts, it watches
 * the device's last location, and each change of a coarse location key restarts a fetch loop. That
 * loop retries transient errors with doubling delays and, after a success, waits the server-given
 * interval and fetches again. Results are published on appSettingsFlow, and ending the session
 * cancels both jobs and resets settings to null.
 */
package com.quasavio.ee.shared.core.data.repository

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.core.AppInfo
import com.quasavio.ee.shared.core.data.ManagedException
import com.quasavio.ee.shared.core.data.api.CoreApi
import com.quasavio.ee.shared.core.data.api.PongDTO
import com.quasavio.ee.shared.core.data.getApiResLog
import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.domain.model.AppSettings
import com.quasavio.ee.shared.core.domain.model.LatLng
import com.quasavio.ee.shared.core.domain.repository.CoreRepository
import com.quasavio.ee.shared.core.domain.repository.TokenRepository
import com.quasavio.ee.shared.core.location.LocationService
import com.quasavio.ee.shared.core.util.RetryConfig
import com.quasavio.ee.shared.core.util.toStringExpanded
import io.ktor.http.HttpStatusCode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update

class CoreRepositoryImpl(
    private val api: CoreApi,
    private val tokenRepository: TokenRepository,
    private val coroutineScope: CoroutineScope,
    private val locationService: LocationService,
    private val appInfo: AppInfo,
    private val log: Logger
) : CoreRepository {
    /**
     * Holds the location-watching collector so a new session or dispose can cancel it before
     * another one starts.
     */
    private var observeLocationAndFetchAppSettingsJob: Job? = null
    /**
     * Holds the current fetch loop; every call to fetchAppSettings cancels it first, so only one
     * loop runs at a time.
     */
    private var fetchAppSettingsJob: Job? = null
    /**
     * Null until the first successful fetch, and again after dispose.
     */
    private val _appSettings: MutableStateFlow<AppSettings?> = MutableStateFlow(null)
    override val appSettingsFlow: StateFlow<AppSettings?> = _appSettings
    /**
     * Set only through updateClientLocation; the fetch loop reads locationService instead.
     */
    private val _clientLocation = MutableStateFlow<LatLng?>(null)

    init {
        // Starts collecting at construction, so coroutineScope must already be active when the
        // repository is built.
        observeSession()
    }

    override fun clientLocationFlow(): Flow<LatLng?> {
        return _clientLocation
    }

    override fun updateClientLocation(latLng: LatLng) {
        log.i("Update client location. Location: ${latLng.lat},${latLng.lng}")
        _clientLocation.update { latLng }
    }

    override suspend fun sendPong(action: String, clientUsername: String?, taskId: Long?): Result<Unit> {
        log.i("sending pong for $action with taskId #$taskId")

        val res: Result<Unit> = try {
            api.pong(appInfo.socketApiVersion, PongDTO(action, clientUsername, taskId))
            Result.success(Unit)
        } catch (e: Throwable) {
            // Cancellation is rethrown so a cancelled caller is not reported as an ordinary failed
            // pong.
            if (e is CancellationException) throw e
            Result.failure(ManagedException.transform(e))
        }
        res.onSuccess { log.i("successfully sent pong") }
        res.onFailure { e ->
            log.e("failed to send pong: ${getApiResLog(e)}")
        }
        return res
    }

    /**
     * Observes location and fetches app settings while a session exists; disposes otherwise.
     */
    private fun observeSession() {
        // distinctUntilChanged stops repeated true values from restarting observation and repeated
        // false values from disposing twice.
        tokenRepository.hasSession()
            .distinctUntilChanged()
            .onEach {
                if (it) {
                    observeLocationAndFetchAppSettings()
                } else {
                    dispose()
                }
            }
            .launchIn(coroutineScope)
    }

    private fun observeLocationAndFetchAppSettings() {
        // Without this cancel, a second session start would leave two collectors each triggering
        // fetches.
        observeLocationAndFetchAppSettingsJob?.cancel()
        observeLocationAndFetchAppSettingsJob = locationService.lastLocation
            .map { it?.latLng?.let { latLng -> appSettingsLocationKey(latLng) } }
            .distinctUntilChanged()
            .onEach {
                log.i("App settings location key changed: $it.")
                // Each new key restarts the loop, cutting short any pending interval wait or
                // backoff.
                fetchAppSettings()
            }
            .launchIn(coroutineScope)
    }

    private fun appSettingsLocationKey(latLng: LatLng) =
        "${latLng.lat.toStringExpanded(1)},${latLng.lng.toStringExpanded(1)}"

    /**
     * Fetches app settings with retries and schedules the next fetch after the returned update interval.
     */
    private fun fetchAppSettings() {
        fetchAppSettingsJob?.cancel()
        fetchAppSettingsJob = coroutineScope.launch {
            // The retry limits read below come from this maximal RetryConfig receiver.
            with(RetryConfig.maxValue) {
                var networkErrorsCount = 0
                var clientErrorsCount = 0
                var serverErrorsCount = 0
                // Doubles after every retry regardless of error kind: 200, 400, 800 ms and so on.
                var retryDelay = 200L

                while (true) {
                    log.i("Fetching app settings.")

                    // The location is read fresh on each attempt and sent with seven expanded
                    // decimals, or as nulls when unknown.
                    val latLng = locationService.lastLocation.value?.latLng
                    val res: Result<AppSettings> = try {
                        Result.success(
                            AppSettings.fromRemote(
                                api.appSettings(
                                    appInfo.appId,
                                    appInfo.appVersion,
                                    appInfo.platform,
                                    appInfo.platformVersion,
                                    latLng?.lat?.toStringExpanded(7),
                                    latLng?.lng?.toStringExpanded(7)
                                )
                            )
                        )
                    } catch (e: Throwable) {
                        if (e is CancellationException) throw e
                        Result.failure(ManagedException.transform(e))
                    }
                    res.onFailure { log.e("Failed to fetch app settings: ${getApiResLog(it)}") }

                    if (res.isSuccess) {
                        val appSettings = res.getOrThrow()
                        log.i("Successfully fetched app settings. Next fetch in ${appSettings.appSettingsUpdateInterval}.")
                        _appSettings.update { appSettings }
                        delay(appSettings.appSettingsUpdateInterval)
                        // This call cancels the finishing job and launches a fresh loop whose
                        // counters and delay start again from zero.
                        fetchAppSettings()
                        return@launch
                    }

                    // Each error kind has its own counter and retries while that counter differs
                    // from its limit. With a network limit of 3, four network failures end the
                    // loop, and the last settings stay published until the location key or session
                    // changes.
                    when (val ex = res.exceptionOrNull()) {
                        is CancellationException -> return@launch
                        is NetworkingError -> if (networkErrorsCount != retriesOnNetworkError) {
                            networkErrorsCount += 1
                        } else {
                            return@launch
                        }

                        is RemoteApiError.ClientOrigin -> {
                            // Among client errors only too-many-requests responses are retried.
                            if (ex.isTooManyRequests && clientErrorsCount != retriesOnTooManyRequests) {
                                clientErrorsCount += 1
                            } else {
                                return@launch
                            }
                        }

                        is RemoteApiError.RemoteSystem -> {
                            // Only 5xx statuses are retried; other remote-system statuses end the
                            // loop.
                            if (ex.status.value >= HttpStatusCode.InternalServerError.value && serverErrorsCount != retriesOnServerError) {
                                serverErrorsCount += 1
                            } else {
                                return@launch
                            }
                        }

                        else -> return@launch
                    }

                    delay(retryDelay)
                    retryDelay *= 2
                }
            }
        }
    }

    private fun dispose() {
        log.i("Dispose.")
        observeLocationAndFetchAppSettingsJob?.cancel()
        fetchAppSettingsJob?.cancel()
        // Clearing to null lets collectors see that no session-bound settings exist.
        _appSettings.update { null }
    }
}

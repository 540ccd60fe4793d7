/*
 * Holds the client-side state of the token feature and keeps it in sync with the server. Two
 * collectors started at construction drive it: one fetches token details while the user has a
 * usable session and the feature flag is on, and clears them otherwise. The other reacts to
 * token-received socket messages by patching the total or refetching, then publishing an event.
 * Fetches, collecting toggles and socket updates all write one details state flow, while the
 * onboarding flags are separate in-memory flows. Each API wrapper turns exceptions into a logged
 * Result but rethrows cancellation, so coroutine cancellation still propagates to callers.
 */
package com.quasavio.ee.shared.us_token.data.repository

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.core.data.ManagedException
import com.quasavio.ee.shared.core.data.getApiResLog
import com.quasavio.ee.shared.core.data.ws.SocketEventName
import com.quasavio.ee.shared.core.data.ws.SocketEventsManager
import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.domain.model.Currency
import com.quasavio.ee.shared.core.domain.repository.CoreRepository
import com.quasavio.ee.shared.core.domain.repository.TokenRepository
import com.quasavio.ee.shared.core.util.RetryConfig
import com.quasavio.ee.shared.us_token.data.api.TokensReceivedDTO
import com.quasavio.ee.shared.us_token.data.api.UsTokenAgreementDTO
import com.quasavio.ee.shared.us_token.data.api.UsTokenApi
import com.quasavio.ee.shared.us_token.data.api.UsTokenTransferBodyDTO
import com.quasavio.ee.shared.us_token.data.api.UsTokenTransferConfirmBodyDTO
import com.quasavio.ee.shared.us_token.data.api.UsTokenTransferRecipientDTO
import com.quasavio.ee.shared.us_token.data.api.UsTokenTransferResponseDTO
import com.quasavio.ee.shared.us_token.data.api.UsTokenTransferTokenDTO
import com.quasavio.ee.shared.us_token.data.api.dto.NoticeViewedBodyDTO
import com.quasavio.ee.shared.us_token.data.api.dto.RegisterInKoosBodyDTO
import com.quasavio.ee.shared.us_token.domain.model.OnTokensReceived
import com.quasavio.ee.shared.us_token.domain.model.RegisterInKoosData
import com.quasavio.ee.shared.us_token.domain.model.UsTokenEvent
import com.quasavio.ee.shared.us_token.domain.model.UsTokensDetails
import com.quasavio.ee.shared.us_token.domain.repository.UsTokenRepository
import io.ktor.http.HttpStatusCode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

internal class UsTokenRepositoryImpl(
    private val api: UsTokenApi,
    private val tokenRepository: TokenRepository,
    private val coreRepository: CoreRepository,
    private val coroutineScope: CoroutineScope,
    private val socketEvents: SocketEventsManager,
    private val json: Json,
    private val log: Logger
) : UsTokenRepository {

    /**
     * Null means no details: before the first successful fetch, or after the session or feature
     * flag turns off. Readers of getUsToken see it as the current value.
     */
    private val _tokensDetails = MutableStateFlow<UsTokensDetails?>(null)

    /**
     * The onboarding flags live only in memory. Each new instance starts them at false, and the
     * setters below only ever move them to true.
     */
    private val _isOnboardingShown = MutableStateFlow(false)

    private val _isOnboardingBadgeShown = MutableStateFlow(false)
    private val _isOnboardingBadgeClosed = MutableStateFlow(false)
    private val _isStakeholderOnboardingDone = MutableStateFlow(false)

    /**
     * Created without replay or buffer, so an event emitted while nobody collects is dropped, and
     * emit suspends until every current subscriber has taken it.
     */
    private val _eventsFlow = MutableSharedFlow<UsTokenEvent>()

    /**
     * Holds the most recently launched fetch, so reload and the session listener can cancel a
     * fetch that is still running before starting or clearing.
     */
    private var fetchTokensDetailsJob: Job? = null

    /**
     * Both collectors run for the lifetime of the supplied scope. The first one triggers the
     * initial fetch, so nothing here fetches directly.
     */
    init {
        coroutineScope.launch { listenSessionAndAppSettings() }
        coroutineScope.launch { listenSocketEvents() }
    }

    override fun isOnboardingShownFlow(): Flow<Boolean> = _isOnboardingShown

    override fun setOnboardingShown() {
        _isOnboardingShown.update { true }
    }

    /**
     * Only the skipped path reports anything to the server. A failure is logged but not returned,
     * so callers cannot tell whether the notice was recorded.
     */
    override suspend fun finishOnboarding(registered: Boolean) {
        log.i("Finish token onboarding. Registered: $registered.")
        if (!registered) {
            val result = try {
                api.setNoticeViewed(NoticeViewedBodyDTO(NoticeViewedBodyDTO.TYPE_ONBOARDING_SKIPPED))
                Result.success(Unit)
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                Result.failure(ManagedException.transform(e))
            }
            result
                .onSuccess { log.i("Set onboarding skipped succeeded") }
                .onFailure { log.e("Set onboarding skipped failed: ${it.getApiResLog()}") }
        }
    }

    override fun getUsToken(): Flow<UsTokensDetails?> = _tokensDetails

    override fun events(): Flow<UsTokenEvent> = _eventsFlow

    override fun toggleCollecting(collecting: Boolean) {
        // If no details are loaded, the state stays null and the toggle is lost. Otherwise only
        // the local copy changes and no API call is made.
        _tokensDetails.update { state ->
            log.i("Toggle collecting from ${state?.collectingEnabled} to $collecting")
            state?.copy(collectingEnabled = collecting)
        }
    }

    override suspend fun getUsTokenAgreement(id: Long): Result<UsTokenAgreementDTO> {
        log.i("fetching UsToken agreement #$id")

        val result = try {
            Result.success(api.getUsTokenAgreement(id))
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            Result.failure(ManagedException.transform(e))
        }
        result
            .onSuccess {
                // The agreement body is replaced by a fixed mask in the log, so only whether
                // content exists is recorded.
                val content = if (it.content != null) "***" else null
                log.i("successfully fetched UsToken agreement: title = ${it.title} | content = $content")
            }
            .onFailure { log.e("failed to fetch UsToken agreement: ${it.getApiResLog()}") }
        return result
    }

    override suspend fun transfer(
        recipientFirstname: String,
        recipientLastname: String,
        recipientPhone: String,
        amount: Float
    ): Result<UsTokenTransferResponseDTO> {
        log.i("attempting a transfer of $amount tokens")

        val result = try {
            val body = UsTokenTransferBodyDTO(
                recipient = UsTokenTransferRecipientDTO(
                    firstName = recipientFirstname,
                    lastName = recipientLastname,
                    phone = recipientPhone
                ),
                token = UsTokenTransferTokenDTO(amount = amount)
            )
            Result.success(api.transfer(body))
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            Result.failure(ManagedException.transform(e))
        }
        result
            .onSuccess { log.i("successfully initiated transfer of $amount tokens") }
            .onFailure { log.e("failed to transfer $amount tokens: ${it.getApiResLog()}") }
        return result
    }

    /**
     * On success the details are reloaded so the balance reflects the confirmed transfer. The
     * caller still gets the confirm result right away, because the reload runs in its own job.
     */
    override suspend fun confirmTransfer(id: String, code: String): Result<Unit> {
        log.i("confirming transfer #$id")

        val result = try {
            val body = UsTokenTransferConfirmBodyDTO(id, code)
            api.confirmTransfer(body)
            Result.success(Unit)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            Result.failure(ManagedException.transform(e))
        }
        result
            .onSuccess {
                log.i("transfer #$id confirmed successfully")
                reload()
            }
            .onFailure { log.e("failed to confirm transfer #$id: ${it.getApiResLog()}") }
        return result
    }

    /**
     * Cancels any fetch in flight before starting a new one, so an older, slower response cannot
     * overwrite a newer result.
     */
    override fun reload() {
        fetchTokensDetailsJob?.cancel()
        fetchUsTokenDetails()
    }

    override suspend fun registerInKoos(data: RegisterInKoosData): Result<Unit> {
        log.i("Register in Koos.")
        val result = try {
            api.registerInKoos(
                RegisterInKoosBodyDTO(data.firstName, data.lastName, data.dateOfBirth, data.countryCode)
            )
            Result.success(Unit)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            Result.failure(ManagedException.transform(e))
        }
        result.onSuccess { log.i("Register in Koos succeeded") }
            .onFailure { log.e("Register in Koos failed: ${it.getApiResLog()}") }
        return result
    }

    override suspend fun setOnboardingBadgeShown() {
        log.i("Set onboarding badge shown.")
        // The local flag is set before the request, so observers see the badge as shown even if
        // the server call fails.
        _isOnboardingBadgeShown.update { true }
        val result = try {
            api.setNoticeViewed(NoticeViewedBodyDTO(NoticeViewedBodyDTO.TYPE_ONBOARDING_BADGE))
            Result.success(Unit)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            Result.failure(ManagedException.transform(e))
        }
        result
            .onSuccess { log.i("Set onboarding badge viewed succeeded") }
            .onFailure { log.e("Set onboarding badge viewed failed: ${it.getApiResLog()}") }
    }

    override fun setOnboardingBadgeClosed() {
        log.i("Set onboarding badge closed.")
        _isOnboardingBadgeClosed.update { true }
    }

    override fun isOnboardingBadgeShownFlow(): Flow<Boolean> = _isOnboardingBadgeShown

    override fun isOnboardingBadgeClosedFlow(): Flow<Boolean> = _isOnboardingBadgeClosed

    override fun isStakeholderOnboardingDoneFlow(): Flow<Boolean> = _isStakeholderOnboardingDone

    override fun finishStakeholderOnboarding() {
        log.i("Finish stakeholder onboarding.")
        _isStakeholderOnboardingDone.update { true }
    }

    /**
     * Each attempt needs both requests to succeed. A failure in either one fails the whole attempt
     * and is classified for a possible retry.
     */
    private fun fetchUsTokenDetails() {
        fetchTokensDetailsJob = coroutineScope.launch {
            // The three counters are tracked separately, so each error kind has its own limit
            // taken from this config.
            val retryConfig = RetryConfig.maxValue
            var networkErrorRetries = 0
            var serverErrorRetries = 0
            var tooManyRequestsRetries = 0
            // The wait starts at 200 ms and doubles after each retried failure: 200, 400, 800 ms
            // and so on.
            var delay = 200L
            var fetchResult: Result<UsTokensDetails>? = null

            // Retries with exponential backoff on network, rate-limit and server errors
            while (true) {
                log.i("fetching UsToken")
                val result = try {
                    val tokenDto = api.getUsToken()
                    val overviewDto = api.getOverview()
                    // Missing server flags default to false and a missing balance to 0. The
                    // currency falls back to Currency.none when the code is absent or
                    // forCodeOrNull gives null.
                    Result.success(
                        UsTokensDetails(
                            agreementId = tokenDto.agreementId,
                            collectingEnabled = tokenDto.agreementAllowed ?: false,
                            transferAllowed = tokenDto.transferAllowed ?: false,
                            marketplaceAllowed = tokenDto.billboardAllowed ?: false,
                            marketplaceAgreementAccepted = tokenDto.billboardAgreementAccepted ?: false,
                            showOnboarding = tokenDto.koosRegistrationRequired ?: false,
                            showRegistrationBadge = tokenDto.showKoosRegistrationNotice ?: false,
                            showRegistrationButton = tokenDto.showKoosRegistrationButton ?: false,
                            totalAmount = tokenDto.tokens ?: 0F,
                            averagePrice = overviewDto.averagePrice,
                            currency = overviewDto.currencyCode?.let { Currency.forCodeOrNull(it) }
                                ?: Currency.none
                        )
                    )
                } catch (e: Throwable) {
                    if (e is CancellationException) throw e
                    Result.failure(ManagedException.transform(e))
                }
                fetchResult = result

                result.onFailure { e -> log.e("failed to fetch UsToken: ${e.getApiResLog()}") }

                // Success ends the loop at once. Every other outcome either breaks or counts one
                // retry of its kind and then waits.
                if (result.isSuccess) break

                when (result.exceptionOrNull()) {
                    null -> Unit
                    is CancellationException -> break
                    is NetworkingError -> {
                        // The counter is checked before it is raised. With a limit of 2, the third
                        // network failure breaks, so there are 3 attempts in total.
                        if (networkErrorRetries == retryConfig.retriesOnNetworkError) break
                        networkErrorRetries++
                    }
                    is RemoteApiError.RemoteSystem -> {
                        val e = result.exceptionOrNull() as RemoteApiError.RemoteSystem
                        // Only 5xx statuses are retried. For example, a 503 is retried until the
                        // server-error limit is reached, while a RemoteSystem error with a status
                        // below 500 stops at once.
                        if (e.status.value < HttpStatusCode.InternalServerError.value ||
                            serverErrorRetries == retryConfig.retriesOnServerError
                        ) break
                        serverErrorRetries++
                    }
                    is RemoteApiError.ClientOrigin -> {
                        val e = result.exceptionOrNull() as RemoteApiError.ClientOrigin
                        // Among client errors only rate limiting is retried. Any other 4xx, or any
                        // unclassified exception, ends the loop with the failure kept.
                        if (e.isTooManyRequests.not() ||
                            tooManyRequestsRetries == retryConfig.retriesOnTooManyRequests
                        ) break
                        tooManyRequestsRetries++
                    }
                    else -> break
                }

                delay(delay)
                delay = delay shl 1
            }

            // State changes only on success. A final failure leaves the previous details in place,
            // including null if nothing was loaded before.
            fetchResult?.onSuccess {
                log.i(
                    "successfully fetched UsToken:" +
                            " agreement_id = ${it.agreementId}" +
                            " | agreement_allowed = ${it.collectingEnabled}" +
                            " | transfer_allowed = ${it.transferAllowed}" +
                            " | billboard_allowed = ${it.marketplaceAllowed}" +
                            " | tokens = ${it.totalAmount}"
                )
                _tokensDetails.update { _ -> it }
            }
        }
    }

    /**
     * Details are enabled when the session token exists and its refresh is not expired, and the
     * app settings turn the feature on. Null settings are filtered out, so combine waits for the
     * first real settings before emitting.
     */
    private suspend fun listenSessionAndAppSettings() {
        combine(tokenRepository.tokenStateFlow.map { it?.isRefreshExpired()?.not() ?: false },
            coreRepository.appSettingsFlow.filterNotNull()
                .map { it.usTokenFeatureEnabled })
        { hasToken, isEnabled ->
            hasToken && isEnabled
        }.distinctUntilChanged().collect { enabled ->
            if (enabled) {
                fetchUsTokenDetails()
            } else {
                fetchTokensDetailsJob?.cancel()
                // Disabling both stops any running fetch and clears the details, so a fetch cannot
                // repopulate data after logout.
                _tokensDetails.update { _ -> null }
            }
        }
    }

    private suspend fun listenSocketEvents() {
        socketEvents.events.collect { socketEvent ->
            when (socketEvent.name) {
                SocketEventName.UsTokenTokensReceived -> {
                    socketEvent.data?.let { jsonData ->
                        processTokensReceivedSocketEvent(parse<TokensReceivedDTO>(jsonData) ?: return@collect)
                    }
                }
                else -> Unit
            }
        }
    }

    internal suspend fun processTokensReceivedSocketEvent(data: TokensReceivedDTO) {
        log.i("Processing TokensReceived socket event. Amount: ${data.amount}. Total: ${data.total}")
        val event = OnTokensReceived(data.amount, data.total)
        // When the server sends a total, the balance is patched locally without a request. Without
        // one, a full reload is needed. The patch does nothing if no details are loaded yet.
        if (data.total == null) {
            reload()
        } else {
            _tokensDetails.update { it?.copy(totalAmount = data.total.toFloat()) }
        }
        // The event is published after the state update, so collectors reacting to it already see
        // the new total, unless a reload was started instead.
        _eventsFlow.emit(event)
    }

    /**
     * Decodes as a nullable type, so a JSON null payload also yields null. Parse errors are logged
     * and swallowed instead of ending the socket collector.
     */
    private inline fun <reified T> parse(jsonData: String): T? = try {
        json.decodeFromString<T?>(jsonData)
    } catch (e: Throwable) {
        log.e("Error caught while parsing socket event: ${e.message}")
        null
    }
}

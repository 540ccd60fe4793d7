/*
 * Keeps one observable PaymentSettings state for the signed-in user and runs the network calls
 * that fill and change it. When a session starts, it watches app settings, the client location and
 * the current trip id. Each of these feeds a cancellable job that fetches general or trip payment
 * methods with backoff retries and writes the result into the shared MutableStateFlow; the general
 * fetch re-arms itself after a refresh interval. User actions such as choosing, adding or deleting
 * a card call the API first and patch the state only on success. When the session ends, every job
 * is cancelled and the state resets to its initial value.
 */
package com.quasavio.ee.shared.payment.data.repository

import co.touchlab.kermit.Logger
import com.russhwolf.settings.Settings
import com.russhwolf.settings.get
import com.quasavio.ee.shared.core.AppInfo
import com.quasavio.ee.shared.core.data.ManagedException
import com.quasavio.ee.shared.core.data.getApiResLog
import com.quasavio.ee.shared.core.data.api.model.LatLngBodyDTO
import com.quasavio.ee.shared.core.data.ws.SocketEventName
import com.quasavio.ee.shared.core.data.ws.SocketEventsManager
import com.quasavio.ee.shared.core.domain.errors.NetworkingError
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.domain.model.AppSettings
import com.quasavio.ee.shared.core.domain.repository.CoreRepository
import com.quasavio.ee.shared.core.domain.repository.TokenRepository
import com.quasavio.ee.shared.core.presentation.errors.UiTextError
import com.quasavio.ee.shared.core.util.RetryConfig
import com.quasavio.ee.shared.core.util.toStringExpanded
import com.quasavio.ee.shared.core.util.toUTCApiValue
import com.quasavio.ee.shared.core.util.uiTextRaw
import com.quasavio.ee.shared.payment.data.api.PaymentApi
import com.quasavio.ee.shared.payment.data.api.dto.MerchantParamsDTO
import com.quasavio.ee.shared.payment.data.api.dto.MerchantPaymentStateDTO
import com.quasavio.ee.shared.payment.data.api.dto.MerchantSaveCardBodyDTO
import com.quasavio.ee.shared.payment.data.api.dto.MerchantSaveCardResponseDTO
import com.quasavio.ee.shared.payment.data.api.dto.PaymentMethodDTO
import com.quasavio.ee.shared.payment.data.api.dto.PaymentSettingsDTO
import com.quasavio.ee.shared.payment.data.api.dto.TripPaymentSettingsBodyDTO
import com.quasavio.ee.shared.payment.data.api.dto.UpdateFavoritePaymentMethodBodyDTO
import com.quasavio.ee.shared.payment.data.mapper.toPaymentMethod
import com.quasavio.ee.shared.payment.data.mapper.toPaymentSettings
import com.quasavio.ee.shared.payment.data.mapper.toUpdateTripPaymentMethodBody
import com.quasavio.ee.shared.payment.domain.error.CardAuthorizationNeededError
import com.quasavio.ee.shared.payment.domain.model.CreditCard
import com.quasavio.ee.shared.payment.domain.model.ForusCredits
import com.quasavio.ee.shared.payment.domain.model.PaymentMethod
import com.quasavio.ee.shared.payment.domain.model.PaymentMethodType
import com.quasavio.ee.shared.payment.domain.model.PaymentSettings
import com.quasavio.ee.shared.payment.domain.model.TripPaymentSettingsParams
import com.quasavio.ee.shared.payment.domain.model.isCreditCard
import com.quasavio.ee.shared.payment.domain.repository.PaymentRepository
import com.quasavio.ee.shared.payment.domain.util.addMethodAfterCardTerminalOrCash
import io.ktor.http.HttpStatusCode
import java.util.concurrent.CancellationException
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * All background work is launched in coroutineScope from the init block onward, so each collector
 * lives as long as that scope unless a job reference below cancels it.
 */
internal class PaymentRepositoryImpl(
    private val coroutineScope: CoroutineScope,
    private val tokenRepository: TokenRepository,
    private val coreRepository: CoreRepository,
    private val socketEvents: SocketEventsManager,
    private val api: PaymentApi,
    private val appInfo: AppInfo,
    private val settings: Settings,
    private val log: Logger,
) : PaymentRepository {

    /**
     * Handles to running jobs. Each launcher cancels its previous job before storing a new one, so
     * at most one job of each kind runs, and dispose cancels them all.
     */
    private var fetchSettingsJob: Job? = null
    private var fetchTripPaymentMethodsJob: Job? = null
    private var observeAppSettingsJob: Job? = null
    private var scheduleSettingsFetchJob: Job? = null
    private var scheduleTripPaymentMethodsFetchJob: Job? = null

    /**
     * Single source of truth behind settings() and settingsFlow(). Every write goes through
     * update, which applies the lambda atomically, so writes from concurrent coroutines are not
     * lost.
     */
    private val _paymentSettings = MutableStateFlow(initialPaymentSettings())

    /**
     * Trip id kept apart from the copy inside _paymentSettings because the trip collector reacts
     * to its emissions. As a StateFlow it emits nothing when the same id is set twice.
     */
    private val _tripId = MutableStateFlow<Long?>(null)

    /**
     * Session watching starts and stops the fetch jobs, while socket events are listened to for
     * the whole scope lifetime, whether or not a session exists.
     */
    init {
        observeSession()
        listenSocketEvents()
    }

    override fun settings(): PaymentSettings = _paymentSettings.value

    override fun settingsFlow(): Flow<PaymentSettings> = _paymentSettings

    /**
     * One-shot lookup of the methods available at a place and an optional scheduled time. The
     * result is only returned and never written into _paymentSettings.
     */
    override suspend fun fetchTripSettings(params: TripPaymentSettingsParams): Result<PaymentSettings> {
        val body = TripPaymentSettingsBodyDTO(
            lat = params.latLng.lat.toStringExpanded(1),
            lng = params.latLng.lng.toStringExpanded(1),
            scheduledAt = params.scheduledAt?.toUTCApiValue(),
        )
        log.i {
            buildString {
                append("Fetch trip settings.")
                append(" Lat: ${body.lat}.")
                append(" Lng: ${body.lng}.")
                if (body.scheduledAt != null) {
                    append(" ScheduledAt: ${body.scheduledAt}.")
                }
            }
        }
        // CancellationException is rethrown so coroutine cancellation still propagates. Every
        // other error becomes a failed Result via ManagedException.transform; each API call in
        // this class follows the same pattern.
        val result: Result<PaymentSettings> = try {
            Result.success(
                api.tripPaymentSettings(body)
                    .toPaymentSettings()
                    .mergedWithAppSettings(coreRepository.appSettingsFlow.value)
            )
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            Result.failure(ManagedException.transform(e))
        }
        return result
            .onSuccess {
                log.i { "Fetch trip settings succeeded. ${it.paymentMethods.map { it.type.flag }}." }
            }
            .onFailure {
                log.e { "Fetch trip settings failed: ${it.getApiResLog()}" }
            }
    }

    /**
     * Persisted flag that reads false when it was never written.
     */
    override fun isOnBoardingCompleted() = settings.getBoolean(ON_BOARDING_COMPLETED_KEY, false)

    override fun setOnBoardingCompleted(completed: Boolean) {
        log.i { "Set onboarding completed. Completed: $completed." }
        settings.putBoolean(ON_BOARDING_COMPLETED_KEY, completed)
    }

    override fun updateTripId(tripId: Long?) {
        log.i { "Update tripId: $tripId" }
        // Trip-specific methods are cleared only when the id really changes, so repeating the
        // current id keeps them.
        _paymentSettings.update { value ->
            value.copy(
                tripId = tripId,
                tripPaymentMethods = if (tripId != value.tripId) emptyList() else value.tripPaymentMethods,
            )
        }
        // When a trip ends (old id non-null, new id null), the location-driven settings fetch
        // restarts so general methods are refreshed. Changing _tripId also wakes the collector
        // from scheduleTripPaymentMethodsFetch, which clears and refetches trip methods.
        val oldTripId = _tripId.value
        _tripId.update { tripId }
        if (tripId == null && oldTripId != null) {
            schedulePaymentSettingsFetch()
        }
    }

    /**
     * Saves the method as the user's favorite and then, only if that succeeded and a trip is
     * active, also as that trip's method.
     */
    override suspend fun changeSelectedPaymentMethod(
        userId: Long,
        paymentMethod: PaymentMethod
    ): Result<Unit> {
        val flag = paymentMethod.type.flag
        // Contract company and card digits are filled only for those method types; for any other
        // type they stay null in the request body.
        val contractCompanyId = (paymentMethod.type as? PaymentMethodType.Contract)?.contractCompanyId
        val lastFourDigits = (paymentMethod.type as? PaymentMethodType.CreditCard)?.lastFourDigits
        log.i {
            val creditCard = paymentMethod.type as? PaymentMethodType.CreditCard
            "Change payment method. Flag: $flag." +
                (contractCompanyId?.let { " ContractCompanyId: $it." } ?: "") +
                (creditCard?.let { " CreditCardId: ${it.cardId}" } ?: "")
        }
        val favoriteResult: Result<Unit> = try {
            api.updateFavoritePaymentMethod(
                userId = userId,
                body = UpdateFavoritePaymentMethodBodyDTO(
                    cardNumber = lastFourDigits,
                    options = UpdateFavoritePaymentMethodBodyDTO.Options(
                        method = flag,
                        contractCompanyId = contractCompanyId,
                    )
                )
            )
            Result.success(Unit)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            Result.failure(ManagedException.transform(e))
        }
        favoriteResult
            .onSuccess {
                log.i { "Change payment method succeeded" }
                // Only methods whose type equals the chosen type become selected; all others are
                // cleared, so the list keeps a single selection for a unique type.
                _paymentSettings.update { value ->
                    value.copy(paymentMethods = value.paymentMethods.map {
                        it.copy(selected = it.type == paymentMethod.type)
                    })
                }
            }
            .onFailure {
                log.e { "Change payment method failed: ${it.getApiResLog()}" }
                // Non-local return from the inline onFailure: the trip step is skipped and the
                // favorite error is returned to the caller.
                return Result.failure(it)
            }

        // Without an active trip, the favorite change alone counts as success.
        val tripId = this._tripId.value ?: return Result.success(Unit)
        log.i { "Change trip payment method" }
        val result: Result<Unit> = try {
            api.updateTripPaymentMethod(
                tripId = tripId,
                typeId = paymentMethod.type.id,
                body = paymentMethod.toUpdateTripPaymentMethodBody(),
            )
            Result.success(Unit)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            Result.failure(ManagedException.transform(e))
        }
        return result
            .onSuccess {
                log.i { "Change trip payment method succeeded" }
                _paymentSettings.update { value ->
                    value.copy(tripPaymentMethods = value.tripPaymentMethods.map {
                        it.copy(selected = it.type == paymentMethod.type)
                    })
                }

                // The local selection shows at once; the refetch then replaces the trip list with
                // what the server returns.
                fetchTripPaymentMethods(tripId)
            }
            .onFailure {
                log.e { "Change trip payment method failed: ${it.getApiResLog()}" }
            }
    }

    override fun changeForusCreditsStatus(isOn: Boolean) {
        log.i { "Change forus credits status. IsOn: $isOn" }
        // Stored in settings so initialPaymentSettings restores it after a reset. It is also kept
        // in state, and fetchPaymentSettings copies the existing credits, so a refresh keeps the
        // flag.
        settings.putBoolean(FORUS_CREDITS_IS_ON_KEY, isOn)
        _paymentSettings.update { value -> value.copy(credits = value.credits.copy(isOn = isOn)) }
    }

    /**
     * Adds a card in three network steps: merchant params, a card save at the merchant, then
     * confirmation of the payment state. A waiting state stops early with
     * CardAuthorizationNeededError, so the caller can finish authorization and then call
     * saveAuthorizedCreditCard itself.
     */
    override suspend fun saveCreditCard(creditCard: CreditCard): Result<PaymentMethod> {
        // Masks input before logging: a character is shown only when its index is above lastIndex
        // - 4. For example, 4111111111111111 logs as ************1111 and a holder AB CD logs as
        // ** **. The CVC becomes one star per digit.
        log.i {
            "Save credit card." +
                " Number: ${creditCard.number.mapIndexed { i, c -> if (i > creditCard.number.lastIndex - 4) "$c" else "*" }.joinToString("")}." +
                " Holder: ${creditCard.holder.map { if (it.isWhitespace()) " " else "*" }.joinToString("")}." +
                " ExpYear: ${creditCard.expYear}." +
                " ExpMonth: ${creditCard.expMonth}." +
                " Cvc: ${"*".repeat(creditCard.cvc.length)}."
        }

        // Too-many-requests errors are never retried here, because the counter starts at 0 and
        // equals this limit on the first such error.
        val retryConfig = RetryConfig(retriesOnTooManyRequests = 0)

        // Each failed attempt is retried while the config allows it, doubling the delay every time
        var networkErrorRetries = 0
        var tooManyRequestsRetries = 0
        var serverErrorRetries = 0
        var retryDelay = 200L
        var paramsResult = fetchMerchantParams()
        // Network errors and RemoteSystem errors with status 500 or above retry until their
        // counters reach the config limits. A ClientOrigin error retries only when it is
        // too-many-requests, and any other error stops at once. Three failures before a success
        // wait 200 + 400 + 800 = 1400 ms in total.
        while (!paramsResult.isSuccess) {
            val error = paramsResult.exceptionOrNull()
            if (error != null) {
                if (error is CancellationException) break
                if (error is NetworkingError) {
                    if (networkErrorRetries == retryConfig.retriesOnNetworkError) break
                    networkErrorRetries++
                } else if (error is RemoteApiError.ClientOrigin) {
                    if (!error.isTooManyRequests || tooManyRequestsRetries == retryConfig.retriesOnTooManyRequests) break
                    tooManyRequestsRetries++
                } else {
                    if (error !is RemoteApiError.RemoteSystem ||
                        error.status.value < HttpStatusCode.InternalServerError.value ||
                        serverErrorRetries == retryConfig.retriesOnServerError
                    ) break
                    serverErrorRetries++
                }
            }
            delay(retryDelay)
            retryDelay *= 2
            paramsResult = fetchMerchantParams()
        }
        // Once retries are exhausted, the last error is returned as it is.
        val params = paramsResult.getOrElse { return Result.failure(it) }

        // Counters and delay restart so the save step gets its own full retry budget.
        networkErrorRetries = 0
        tooManyRequestsRetries = 0
        serverErrorRetries = 0
        retryDelay = 200L
        // Card details are sent with tokenization consent, and a fresh timestamp is taken for
        // every attempt, retries included.
        var saveCardResult = saveCardAtMerchant(
            card = creditCard,
            params = params,
            tokenConsented = true,
            timestamp = getAddCreditCardTimestamp(),
        )
        while (!saveCardResult.isSuccess) {
            val error = saveCardResult.exceptionOrNull()
            if (error != null) {
                if (error is CancellationException) break
                if (error is NetworkingError) {
                    if (networkErrorRetries == retryConfig.retriesOnNetworkError) break
                    networkErrorRetries++
                } else if (error is RemoteApiError.ClientOrigin) {
                    if (!error.isTooManyRequests || tooManyRequestsRetries == retryConfig.retriesOnTooManyRequests) break
                    tooManyRequestsRetries++
                } else {
                    if (error !is RemoteApiError.RemoteSystem ||
                        error.status.value < HttpStatusCode.InternalServerError.value ||
                        serverErrorRetries == retryConfig.retriesOnServerError
                    ) break
                    serverErrorRetries++
                }
            }
            delay(retryDelay)
            retryDelay *= 2
            saveCardResult = saveCardAtMerchant(
                card = creditCard,
                params = params,
                tokenConsented = true,
                timestamp = getAddCreditCardTimestamp(),
            )
        }
        val response = saveCardResult.getOrElse { return Result.failure(it) }

        // The state is compared in lower case. Null or failed yields the first processing error as
        // a UiTextError, or a plain Exception when none is reported. The two waiting states need
        // authorization at the payment link, with appInfo.baseUrl as the end URL. Any other state
        // goes straight to confirmation with the same payment reference.
        return when (response.paymentState?.lowercase()) {
            null, "failed" -> response.processingErrors?.firstOrNull()?.message?.let {
                Result.failure(UiTextError(uiTextRaw(it), it))
            } ?: Result.failure(Exception())

            "waiting_for_sca", "waiting_for_3ds_response" -> Result.failure(
                CardAuthorizationNeededError(
                    paymentReference = params.paymentReference,
                    paymentUrl = params.paymentLink,
                    endUrl = appInfo.baseUrl
                )
            )

            else -> saveAuthorizedCreditCard(
                creditCard = creditCard,
                paymentReference = params.paymentReference,
            )
        }
    }

    /**
     * Confirms a card after the merchant step, either directly from saveCreditCard or after
     * external authorization. It reads the payment state with backoff retries and then adds the
     * card to local state.
     */
    override suspend fun saveAuthorizedCreditCard(
        creditCard: CreditCard,
        paymentReference: String
    ): Result<PaymentMethod> {
        val retryConfig = RetryConfig(retriesOnTooManyRequests = 0)

        var networkErrorRetries = 0
        var tooManyRequestsRetries = 0
        var serverErrorRetries = 0
        var retryDelay = 200L
        // Uses the same break rules and 200 ms doubling delay as saveCreditCard, with
        // too-many-requests again not retried.
        var stateResult = fetchMerchantPaymentState(paymentReference)
        while (!stateResult.isSuccess) {
            val error = stateResult.exceptionOrNull()
            if (error != null) {
                if (error is CancellationException) break
                if (error is NetworkingError) {
                    if (networkErrorRetries == retryConfig.retriesOnNetworkError) break
                    networkErrorRetries++
                } else if (error is RemoteApiError.ClientOrigin) {
                    if (!error.isTooManyRequests || tooManyRequestsRetries == retryConfig.retriesOnTooManyRequests) break
                    tooManyRequestsRetries++
                } else {
                    if (error !is RemoteApiError.RemoteSystem ||
                        error.status.value < HttpStatusCode.InternalServerError.value ||
                        serverErrorRetries == retryConfig.retriesOnServerError
                    ) break
                    serverErrorRetries++
                }
            }
            delay(retryDelay)
            retryDelay *= 2
            stateResult = fetchMerchantPaymentState(paymentReference)
        }

        return stateResult
            .getOrElse { return Result.failure(it) }
            .let { result ->
                if (result.paymentState.equals("failed", true) || result.cardId == null) {
                    // Either a failed state (any letter case) or a missing card id gives a
                    // failure, using the processing error message when one is present.
                    return Result.failure(
                        result.processingError?.message?.let {
                            UiTextError(uiTextRaw(it), it)
                        } ?: Exception())
                }

                // Built locally from the returned card id and the last four characters of the
                // entered number; for a number ending in 1111 the stored digits are 1111.
                val method = PaymentMethod(
                    PaymentMethodType.CreditCard(
                        PaymentMethodDTO.TYPE_CREDIT_CARD,
                        PaymentMethodDTO.FLAG_CREDIT_CARD,
                        PaymentMethodDTO.FILTER_CREDIT_CARD,
                        result.cardId,
                        creditCard.number.takeLast(4)
                    ),
                    null,
                    false
                )
                // update is inline, so the return inside its lambda leaves this function. When a
                // method of equal type already exists, the state stays unchanged and the new
                // method value is reported as success.
                _paymentSettings.update { value ->
                    if (value.paymentMethods.any { it.type == method.type }) {
                        return Result.success(method)
                    }

                    // The trip list gets the card only while a trip id is set. Merging afterwards
                    // recounts cards so isAddCreditCardAllowed reflects the new total.
                    value.copy(
                        paymentMethods = value.paymentMethods.addMethodAfterCardTerminalOrCash(method),
                        tripPaymentMethods = value.tripId?.let {
                            value.tripPaymentMethods.addMethodAfterCardTerminalOrCash(method)
                        } ?: value.tripPaymentMethods,
                    )
                        .mergedWithAppSettings(coreRepository.appSettingsFlow.value)
                }
                Result.success(method)
            }
    }

    /**
     * The params supply the upload URL, API user name, access token and payment reference that the
     * later save and state calls depend on.
     */
    private suspend fun fetchMerchantParams(): Result<MerchantParamsDTO> {
        log.i { "Fetch merchant params" }
        val result: Result<MerchantParamsDTO> = try {
            Result.success(api.merchantGetParams())
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            Result.failure(ManagedException.transform(e))
        }
        return result
            .onSuccess {
                log.i { "Fetch merchant params succeeded" }
            }
            .onFailure {
                log.e { "Fetch merchant params failed: ${it.getApiResLog()}" }
            }
    }

    /**
     * Posts the raw card details to the URL named in the merchant params, with the mobile access
     * token sent as a Bearer value.
     */
    private suspend fun saveCardAtMerchant(
        card: CreditCard,
        params: MerchantParamsDTO,
        tokenConsented: Boolean,
        timestamp: String,
    ): Result<MerchantSaveCardResponseDTO> {
        log.i { "Save card at merchant. Timestamp: $timestamp" }
        val result: Result<MerchantSaveCardResponseDTO> = try {
            Result.success(
                api.merchantSaveCard(
                    url = params.mobileCardSendingUrl,
                    body = MerchantSaveCardBodyDTO(
                        apiUsername = params.apiUsername,
                        token = "Bearer ${params.mobileAccessToken}",
                        paymentReference = params.paymentReference,
                        ccDetails = MerchantSaveCardBodyDTO.CcDetails(
                            ccNumber = card.number,
                            month = card.expMonth,
                            year = card.expYear,
                            holderName = card.holder,
                            cvc = card.cvc,
                        ),
                        tokenConsented = tokenConsented,
                        timestamp = timestamp,
                    ),
                )
            )
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            Result.failure(ManagedException.transform(e))
        }
        return result
            .onSuccess { response ->
                log.i {
                    // Only codes and messages of processing errors are logged, never card data.
                    val processingErrors = response.processingErrors?.joinToString(prefix = "[", postfix = "]") {
                        "[code: ${it.code}, message: ${it.message}]"
                    }
                    "Save card at merchant succeeded. PaymentState: ${response.paymentState}. ProcessingErrors: $processingErrors"
                }
            }
            .onFailure {
                log.e { "Save card at merchant failed: ${it.getApiResLog()}" }
            }
    }

    /**
     * Reads the payment state by reference; its card id and processing error decide whether
     * saveAuthorizedCreditCard succeeds.
     */
    private suspend fun fetchMerchantPaymentState(referenceId: String): Result<MerchantPaymentStateDTO> {
        log.i { "Fetch merchant payment state" }
        val result: Result<MerchantPaymentStateDTO> = try {
            Result.success(api.merchantGetPaymentState(referenceId))
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            Result.failure(ManagedException.transform(e))
        }
        return result
            .onSuccess {
                log.i {
                    val processingError =
                        it.processingError?.let { "[code: ${it.code}, message: ${it.message}]" }
                    "Fetch merchant payment state succeeded. PaymentState: ${it.paymentState}. CardId: ${it.cardId}. ProcessingError: $processingError"
                }
            }
            .onFailure {
                log.e { "Fetch merchant payment state failed: ${it.getApiResLog()}" }
            }
    }

    /**
     * Removes the card from the general list only; the trip list is left as it is. Merging
     * afterwards allows adding cards again once the count drops under the limit, and puts cash
     * back if the list becomes empty.
     */
    override suspend fun deleteCreditCard(cardId: Long): Result<Unit> {
        log.i { "Delete credit card. Id: $cardId." }
        val result: Result<Unit> = try {
            api.deleteCreditCard(cardId)
            Result.success(Unit)
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            Result.failure(ManagedException.transform(e))
        }
        return result.onSuccess {
            log.i { "Delete credit card succeeded" }
            _paymentSettings.update { value ->
                value.copy(paymentMethods = value.paymentMethods.filterNot {
                    (it.type as? PaymentMethodType.CreditCard)?.cardId == cardId
                })
                    .mergedWithAppSettings(coreRepository.appSettingsFlow.value)
            }
        }.onFailure {
            log.e { "Delete credit card failed: ${it.getApiResLog()}" }
        }
    }

    private fun schedulePaymentSettingsFetch() {
        // Restarting collection also resets distinctUntilChanged, so the first location after a
        // restart always triggers a fetch.
        scheduleSettingsFetchJob?.cancel()
        // Coordinates are formatted before the duplicate check, so location updates that produce
        // the same formatted strings do not start a new fetch.
        scheduleSettingsFetchJob = coreRepository
            .clientLocationFlow()
            .filterNotNull()
            .map { LatLngBodyDTO(lat = it.lat.toStringExpanded(1), lng = it.lng.toStringExpanded(1)) }
            .distinctUntilChanged()
            .onEach {
                log.i { "Settings location changed. Location: ${it.lat},${it.lng}" }
                // Each new location cancels the running fetch, including its retry loop and any
                // pending refresh delay, before launching a new one.
                fetchPaymentSettings(it)
            }
            .launchIn(coroutineScope)
    }

    private fun scheduleTripPaymentMethodsFetch() {
        scheduleTripPaymentMethodsFetchJob?.cancel()
        // _tripId is a StateFlow, so its current value is handled as soon as collection starts,
        // and every later change after that.
        scheduleTripPaymentMethodsFetchJob = _tripId
            .onEach { tripId ->
                fetchTripPaymentMethodsJob?.cancel()

                // The list is cleared before the new fetch so methods of a previous trip never
                // remain under a new trip id.
                _paymentSettings.update { value ->
                    value.copy(tripId = tripId, tripPaymentMethods = emptyList())
                }

                // A null id leaves the trip list empty and starts no fetch.
                if (tripId != null) {
                    fetchTripPaymentMethods(tripId)
                }
            }
            .launchIn(coroutineScope)
    }

    /**
     * Fetches general settings, writes them into state, then waits and calls itself again. This
     * forms a refresh loop that lasts until the job is cancelled or a fetch ends in failure, after
     * which nothing is rescheduled until a new location or restart.
     */
    private fun fetchPaymentSettings(latLng: LatLngBodyDTO) {
        fetchSettingsJob?.cancel()
        fetchSettingsJob = coroutineScope.launch {
            val retryConfig = RetryConfig.maxValue

            var networkErrorRetries = 0
            var tooManyRequestsRetries = 0
            var serverErrorRetries = 0
            var retryDelay = 200L
            var response: Result<PaymentSettingsDTO>

            do {
                log.i { "Fetch settings. Location: ${latLng.lat},${latLng.lng}" }

                response = try {
                    Result.success(api.paymentSettings(latLng))
                } catch (e: Throwable) {
                    if (e is CancellationException) throw e
                    Result.failure(ManagedException.transform(e))
                }
                response.onFailure { log.e { "Fetch settings failed: ${it.getApiResLog()}" } }

                // A success leaves the loop at once; errors fall through to the same break rules
                // as saveCreditCard, with the RetryConfig.maxValue limits.
                if (response.isSuccess) break

                val error = response.exceptionOrNull()
                if (error != null) {
                    if (error is CancellationException) break
                    if (error is NetworkingError) {
                        if (networkErrorRetries == retryConfig.retriesOnNetworkError) break
                        networkErrorRetries++
                    } else if (error is RemoteApiError.ClientOrigin) {
                        if (!error.isTooManyRequests || tooManyRequestsRetries == retryConfig.retriesOnTooManyRequests) break
                        tooManyRequestsRetries++
                    } else {
                        if (error !is RemoteApiError.RemoteSystem ||
                            error.status.value < HttpStatusCode.InternalServerError.value ||
                            serverErrorRetries == retryConfig.retriesOnServerError
                        ) break
                        serverErrorRetries++
                    }
                }
                delay(retryDelay)
                retryDelay *= 2
            } while (true)

            response.onSuccess { paymentSettings ->
                val appSettings = coreRepository.appSettingsFlow.value
                // The interval from app settings is used when present; otherwise the five-minute
                // default applies.
                val refreshInterval = appSettings?.appSettingsUpdateInterval ?: REFRESH_SETTINGS_INTERVAL

                log.i {
                    val methods = paymentSettings.methods.orEmpty().map { it.flag }
                    "Fetch settings succeeded. $methods. Next fetch in $refreshInterval"
                }

                // Only server-owned fields are replaced. Credits keep the local isOn flag, and
                // credit currency falls back to the general currency when the server omits it.
                _paymentSettings.update { value ->
                    val pSettings = paymentSettings.toPaymentSettings()
                    value.copy(
                        paymentMethods = pSettings.paymentMethods,
                        isCreditCardAllowed = pSettings.isCreditCardAllowed,
                        credits = value.credits.copy(
                            balance = pSettings.credits.balance,
                            currency = pSettings.credits.currency ?: pSettings.currency
                        ),
                        currency = pSettings.currency,
                    ).mergedWithAppSettings(appSettings)
                }

                delay(refreshInterval)

                // Calling itself stores a new job in fetchSettingsJob; the current job is already
                // at its end, so the cancel done there has nothing left to stop.
                fetchPaymentSettings(latLng)
            }
        }
    }

    private fun fetchTripPaymentMethods(tripId: Long) {
        fetchTripPaymentMethodsJob?.cancel()
        // Same retry scheme as fetchPaymentSettings, but it runs once and has no refresh loop.
        fetchTripPaymentMethodsJob = coroutineScope.launch {
            val retryConfig = RetryConfig.maxValue

            var networkErrorRetries = 0
            var tooManyRequestsRetries = 0
            var serverErrorRetries = 0
            var retryDelay = 200L
            var result: Result<List<PaymentMethodDTO>>

            do {
                log.i { "Fetch trip payment methods. TripId: $tripId" }

                result = try {
                    Result.success(api.tripPaymentMethods(tripId))
                } catch (e: Throwable) {
                    if (e is CancellationException) throw e
                    Result.failure(ManagedException.transform(e))
                }
                result.onFailure { log.e { "Fetch trip payment methods failed: ${it.getApiResLog()}" } }

                if (result.isSuccess) break

                val error = result.exceptionOrNull()
                if (error != null) {
                    if (error is CancellationException) break
                    if (error is NetworkingError) {
                        if (networkErrorRetries == retryConfig.retriesOnNetworkError) break
                        networkErrorRetries++
                    } else if (error is RemoteApiError.ClientOrigin) {
                        if (!error.isTooManyRequests || tooManyRequestsRetries == retryConfig.retriesOnTooManyRequests) break
                        tooManyRequestsRetries++
                    } else {
                        if (error !is RemoteApiError.RemoteSystem ||
                            error.status.value < HttpStatusCode.InternalServerError.value ||
                            serverErrorRetries == retryConfig.retriesOnServerError
                        ) break
                        serverErrorRetries++
                    }
                }
                delay(retryDelay)
                retryDelay *= 2
            } while (true)

            result.onSuccess { methods ->
                log.i { "Fetch trip payment methods succeeded. ${methods.map { it.flag }}" }
                // Methods with isAllowed false are dropped (null counts as allowed), and DTOs that
                // toPaymentMethod cannot map are skipped.
                _paymentSettings.update { value ->
                    value.copy(
                        tripPaymentMethods = methods
                            .filter { it.isAllowed != false }
                            .mapNotNull { it.toPaymentMethod() }
                    )
                }
            }
        }
    }

    private fun observeAppSettings() {
        observeAppSettingsJob?.cancel()
        // Re-merges on every non-null app settings value, so card limits and bonus percent follow
        // server changes without a new settings fetch.
        observeAppSettingsJob = coreRepository.appSettingsFlow
            .filterNotNull()
            .onEach { appSettings ->
                log.i { "Update by app settings" }
                _paymentSettings.update { value ->
                    value.mergedWithAppSettings(appSettings)
                }
            }
            .launchIn(coroutineScope)
    }

    /**
     * Applies app-wide rules to any settings value. For example, with maxAllowedActiveCreditCards
     * = 3 and credit cards allowed, two listed cards still allow adding and three do not. Without
     * app settings the limit is 0, so adding is never allowed and the bonus percent is 0.
     */
    private fun PaymentSettings.mergedWithAppSettings(appSettings: AppSettings?): PaymentSettings {
        // An empty list falls back to a single cash method, so the state never exposes zero
        // methods.
        val paymentMethods = this.paymentMethods.ifEmpty { listOf(CASH_PAYMENT_METHOD) }
        val activeCreditCards = paymentMethods.count { it.isCreditCard }
        return copy(
            paymentMethods = paymentMethods,
            isAddCreditCardAllowed = isCreditCardAllowed && activeCreditCards < (appSettings?.maxAllowedActiveCreditCards ?: 0),
            credits = credits.copy(maxBonusPercent = appSettings?.maxAllowedBonusPercent ?: 0f),
        )
    }

    /**
     * Used at construction and on dispose; it reads the persisted credits flag, which is false
     * when absent.
     */
    private fun initialPaymentSettings(): PaymentSettings {
        val credits = ForusCredits(isOn = settings.get<Boolean>(FORUS_CREDITS_IS_ON_KEY) ?: false)
        return PaymentSettings(credits = credits)
            .mergedWithAppSettings(null)
    }

    private fun processNewClientBonusSocketEvent() {
        log.i { "Processing NewClientBonus socket event" }

        // Restarts the location-driven fetch only when it is already running, which holds while a
        // session is active; otherwise the event is ignored.
        val isActive = scheduleSettingsFetchJob?.isActive ?: false
        if (isActive) {
            schedulePaymentSettingsFetch()
        }
    }

    private fun listenSocketEvents() {
        // Only PaymentNewClientBonus events are acted on; every other event name is ignored.
        socketEvents.events.onEach {
            when (it.name) {
                SocketEventName.PaymentNewClientBonus -> processNewClientBonusSocketEvent()
                else -> Unit
            }
        }.launchIn(coroutineScope)
    }

    private fun observeSession() {
        // distinctUntilChanged keeps repeated true values from restarting jobs. Each start method
        // cancels its own previous job first, so a new session after a dispose does not duplicate
        // collectors.
        tokenRepository.hasSession()
            .distinctUntilChanged()
            .onEach {
                if (it) {
                    observeAppSettings()
                    schedulePaymentSettingsFetch()
                    scheduleTripPaymentMethodsFetch()
                } else {
                    dispose()
                }
            }
            .launchIn(coroutineScope)
    }

    private fun dispose() {
        log.i { "Dispose." }

        // Schedulers are cancelled along with their fetch jobs so no new location or trip id can
        // relaunch a fetch. Resetting _tripId afterwards reaches no collector, because its
        // collector is already cancelled.
        observeAppSettingsJob?.cancel()
        scheduleSettingsFetchJob?.cancel()
        fetchSettingsJob?.cancel()
        scheduleTripPaymentMethodsFetchJob?.cancel()
        fetchTripPaymentMethodsJob?.cancel()
        _paymentSettings.update { initialPaymentSettings() }
        _tripId.update { null }
    }

    companion object {
        /**
         * Keys under which the credits flag and the onboarding flag are stored in settings.
         */
        private const val FORUS_CREDITS_IS_ON_KEY = "payment.credits.is_on"
        private const val ON_BOARDING_COMPLETED_KEY = "payment_onboarding_completed"
        /**
         * Refresh interval used when app settings give none.
         */
        private val REFRESH_SETTINGS_INTERVAL = 5.toDuration(DurationUnit.MINUTES)
        /**
         * Fallback method inserted by mergedWithAppSettings whenever the method list is empty.
         */
        private val CASH_PAYMENT_METHOD = PaymentMethod(
            PaymentMethodType.Cash(PaymentMethodDTO.TYPE_CASH, PaymentMethodDTO.FLAG_CASH, PaymentMethodDTO.FILTER_CASH),
            null,
            true
        )
    }
}

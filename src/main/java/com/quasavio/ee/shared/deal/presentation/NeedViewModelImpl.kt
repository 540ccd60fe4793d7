/*
 * Drives the screen for one need. On construction it creates or restores the need through a use
 * case, then starts observers for app foregrounding, price edits, socket events and connectivity.
 * Screen state lives in mStateFlow (exposed as stateFlow), and one-off notifications go through
 * eventChannel (exposed as eventFlow). Cancel, accept and price change run as tracked jobs that
 * check each other's isActive, so these mutating requests do not overlap; a failed cancel or
 * accept hands control back to changePriceIfNeeded so a pending price edit is still sent. A
 * not-found error for the need is treated as expiry and ends the screen with OnNeedCanceled.
 */
package com.quasavio.ee.shared.deal.presentation

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.core.data.network.ConnectionState
import com.quasavio.ee.shared.core.data.network.ConnectionStateMonitor
import com.quasavio.ee.shared.core.domain.errors.ErrorManager
import com.quasavio.ee.shared.core.domain.errors.RemoteApiError
import com.quasavio.ee.shared.core.domain.lifecycle.AppLifecycle
import com.quasavio.ee.shared.core.domain.lifecycle.AppLifecycleStatus
import com.quasavio.ee.shared.core.presentation.adjust_price.AdjustPriceConfig
import com.quasavio.ee.shared.core.presentation.adjust_price.AdjustPriceViewModel
import com.quasavio.ee.shared.core.presentation.errors.UiTextError
import com.quasavio.ee.shared.core.util.flow.CommonFlow
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow
import com.quasavio.ee.shared.core.util.flow.cFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow
import com.quasavio.ee.shared.core.util.formatString
import com.quasavio.ee.shared.core.util.joinToUiText
import com.quasavio.ee.shared.core.util.uiTextRaw
import com.quasavio.ee.shared.core.util.uiTextResource
import com.quasavio.ee.shared.deal.domain.model.DealConfig
import com.quasavio.ee.shared.deal.domain.model.Need
import com.quasavio.ee.shared.deal.domain.model.NeedOffer
import com.quasavio.ee.shared.deal.domain.model.NeedStats
import com.quasavio.ee.shared.deal.domain.model.NeedType
import com.quasavio.ee.shared.deal.domain.model.OnNeedExpired
import com.quasavio.ee.shared.deal.domain.model.OnNeedOfferCancelled
import com.quasavio.ee.shared.deal.domain.model.OnNeedOfferCreated
import com.quasavio.ee.shared.deal.domain.model.OnNeedVisibilityUpdated
import com.quasavio.ee.shared.deal.domain.use_case.AcceptNeedOffer
import com.quasavio.ee.shared.deal.domain.use_case.CreateNeed
import com.quasavio.ee.shared.deal.domain.use_case.DeleteNeed
import com.quasavio.ee.shared.deal.domain.use_case.GetDealConfig
import com.quasavio.ee.shared.deal.domain.use_case.GetNeed
import com.quasavio.ee.shared.deal.domain.use_case.GetNeedOffers
import com.quasavio.ee.shared.deal.domain.use_case.GetNeedSocketEventsFlow
import com.quasavio.ee.shared.deal.domain.use_case.RestoreNeed
import com.quasavio.ee.shared.deal.domain.use_case.UpdateNeed
import com.quasavio.ee.shared.deal.presentation.offer.OfferUiState
import com.quasavio.ee.shared.deal.presentation.offer.PriceDirection
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject

/**
 * The subtype of data decides which startup path init takes: Create sends a new need to the
 * server, while Restore fetches an existing one by referenceId.
 */
internal class NeedViewModelImpl(val data: NeedParams) : NeedViewModel(), KoinComponent {

    /**
     * Resolved eagerly with get rather than lazily with inject, so the price factors, offer
     * expiration and polling interval are read once and stay fixed for the life of this view
     * model.
     */
    private val config: DealConfig = get<GetDealConfig>().invoke()
    private val connectionState: ConnectionStateMonitor by inject()
    private val socketEventsFlow: GetNeedSocketEventsFlow by inject()
    internal val createNeedUseCase: CreateNeed by inject()
    internal val restoreNeedUseCase: RestoreNeed by inject()
    private val getNeed: GetNeed by inject()
    private val deleteNeed: DeleteNeed by inject()
    private val updateNeed: UpdateNeed by inject()
    private val getOffers: GetNeedOffers by inject()
    private val acceptOfferUseCase: AcceptNeedOffer by inject()
    private val appLifecycle: AppLifecycle by inject()
    internal val errorManager: ErrorManager by inject()
    internal val log: Logger by inject(parameters = NeedViewModelLogParams)

    /**
     * Set only on the create path. After a restore it stays null, so observePriceState and
     * observePriceFlow do nothing and changePriceIfNeeded returns at its null check.
     */
    internal var adjustPriceViewModel: AdjustPriceViewModel? = null

    internal val mStateFlow = MutableStateFlow(NeedUiState())
    override val stateFlow: CommonStateFlow<NeedUiState> = mStateFlow.cStateFlow()

    /**
     * A buffered channel lets handlers send without suspending while no collector is attached.
     * Because it is read with receiveAsFlow, each event reaches a single collector only.
     */
    internal val eventChannel = Channel<NeedUiEvent>(Channel.BUFFERED)
    override val eventFlow: CommonFlow<NeedUiEvent> = eventChannel.receiveAsFlow().cFlow()

    // jobs
    private var refreshOffersJob: Job? = null
    private var refreshStateJob: Job? = null
    private var changePriceJob: Job? = null
    /**
     * Restarted whenever the offer list changes, so it always sleeps until the earliest known
     * expiry.
     */
    private var expireOfferJob: Job? = null
    private var acceptOfferJob: Job? = null
    private var cancelJob: Job? = null

    /**
     * This block comes after every property declaration, and Kotlin runs initializers in
     * declaration order, so the state flow, channel and jobs already exist when the create or
     * restore coroutine starts.
     */
    init {
        when (data) {
            is NeedParams.Create -> createNeed(data)
            is NeedParams.Restore -> restoreNeed(data)
        }
    }

    /**
     * Ignored while a cancel or accept is running, or before the need has loaded. Any pending
     * price change is cancelled first so it cannot race the delete. On success isLoading is left
     * true because the screen is closing; only the failure path clears it.
     */
    override fun cancel() {
        if (cancelJob?.isActive == true) return
        if (acceptOfferJob?.isActive == true) return

        val data = mStateFlow.value.data ?: return
        log.i("attempting need #${data.id} cancellation")

        changePriceJob?.cancel()
        changePriceJob = null

        cancelJob = scope.launch {
            mStateFlow.update { it.copy(isLoading = true) }

            val result = deleteNeed(
                DeleteNeed.Params(data.id),
            )
            result.onSuccess {
                log.i("successfully cancelled need #${data.id}")
                eventChannel.send(NeedUiEvent.OnNeedCanceled)
            }.onFailure { throwable ->
                log.e("failed to cancel need #${data.id}: ${throwable.message}")
                mStateFlow.update { it.copy(isLoading = false) }

                if (!handleNeedNotFound(throwable))
                    errorManager.pushError(throwable)
            }
            // The reference is cleared while still inside the job, where isActive is still true,
            // so that changePriceIfNeeded below passes its cancelJob guard.
            cancelJob = null

            // Price edits that were dropped while the delete ran are sent now that the need is
            // known to still exist.
            if (result.isFailure) changePriceIfNeeded()
        }
    }

    /**
     * On success the adjust-price view model is built before onNeedReady, because the price
     * observers read adjustPriceViewModel when they start. On failure the error is pushed and
     * OnNeedCanceled closes the screen.
     */
    private fun createNeed(arg: NeedParams.Create) {
        log.i("attempting to create need")
        scope.launch {
            createNeedUseCase(
                CreateNeed.Params(
                    arg.initialPrice, arg.price, arg.currency, arg.referenceId,
                    arg.latitude, arg.longitude, arg.type, arg.comment,
                ),
            ).onSuccess { need ->
                log.i("successfully created need #${need.id} with price ${need.price}")

                adjustPriceViewModel = createAdjustPriceViewModel(need)
                mStateFlow.update {
                    it.copy(
                        data = need,
                        isDelivery = need.type == NeedType.Delivery,
                    )
                }

                onNeedReady()
                eventChannel.send(NeedUiEvent.OnNeedReady)
            }.onFailure { throwable ->
                log.e("failed to create need: ${throwable.message}")
                errorManager.pushError(throwable)
                eventChannel.send(NeedUiEvent.OnNeedCanceled)
            }
        }
    }

    /**
     * Unlike createNeed, this path leaves isDelivery at its default and builds no adjust-price
     * view model, so price editing stays inactive for restored needs.
     */
    private fun restoreNeed(arg: NeedParams.Restore) {
        log.i("attempting to restore need")
        scope.launch {
            restoreNeedUseCase(
                RestoreNeed.Params(
                    referenceId = arg.referenceId,
                ),
            ).onSuccess { need ->
                log.i("successfully restored need #${need.id} with price ${need.price}")

                mStateFlow.update {
                    it.copy(
                        data = need,
                    )
                }

                onNeedReady()
                eventChannel.send(NeedUiEvent.OnNeedReady)
            }.onFailure { throwable ->
                log.e("failed to restore need: ${throwable.message}")
                errorManager.pushError(throwable)
                eventChannel.send(NeedUiEvent.OnNeedCanceled)
            }
        }
    }

    /**
     * The price control is anchored on initialPrice, with its bounds set by the config's min and
     * max factors and its step. If the need already has a different price, for example
     * initialPrice 100 and price 120, resetPrice(120) moves the control to the current price.
     */
    internal fun createAdjustPriceViewModel(need: Need) =
        AdjustPriceViewModel(
            initialPrice = need.initialPrice,
            currencyCode = need.currency.code,
            config = AdjustPriceConfig(
                priceMinFactor = config.needAdjustPriceMinMultiplyFactor,
                priceMaxFactor = config.needAdjustPriceMaxMultiplyFactor,
                step = config.needAdjustPriceStep,
            ),
        ).apply {
            if (need.initialPrice != need.price)
                resetPrice(need.price)
        }

    /**
     * Must run once, after data is in state. Only refreshStateJob is cancelled before it restarts,
     * so a second call would attach duplicate price, socket and connection collectors.
     */
    internal fun onNeedReady() {
        refreshStateOnForegroundedLifecycleEvent()
        observePriceState()
        observePriceFlow()

        observeEvents()
        observeConnectionState()
    }

    /**
     * drop(1) skips the first status the flow emits, and distinctUntilChanged with the filter
     * means only a transition into Foregrounded triggers a refresh.
     */
    private fun refreshStateOnForegroundedLifecycleEvent() {
        refreshStateJob?.cancel()
        refreshStateJob = appLifecycle.status.drop(1)
            .distinctUntilChanged()
            .filter { it == AppLifecycleStatus.Foregrounded }
            .onEach {
                @Suppress("ALL")
                refreshState()
            }.launchIn(scope)
    }

    /**
     * Mirrors every control state into priceUiState so the screen renders it from a single state
     * object.
     */
    private fun observePriceState() {
        adjustPriceViewModel?.stateFlow
            ?.onEach { state ->
                mStateFlow.update { it.copy(priceUiState = state) }
            }
            ?.launchIn(scope)
    }

    /**
     * A value triggers an update only after it stays unchanged for 1000 ms. For example, steps at
     * 0, 300 and 600 ms produce one changePriceIfNeeded call at about 1600 ms.
     */
    private fun observePriceFlow() {
        adjustPriceViewModel?.priceFlow
            ?.debounce(timeoutMillis = 1000)
            ?.onEach { changePriceIfNeeded() }
            ?.launchIn(scope)
    }

    /**
     * Each online emission restarts polling. startRefreshOffersJob cancels the previous loop, so
     * repeated online emissions never stack loops.
     */
    private fun observeConnectionState() {
        connectionState.state
            .filter { it.isOnline }
            .onEach { startRefreshOffersJob() }
            .launchIn(scope)
    }

    /**
     * Replaces only data, leaving offers and loading untouched. Errors other than need-not-found
     * are only logged.
     */
    private suspend fun refreshState() {
        val id = stateFlow.value.data?.id ?: return

        log.i("refreshing state")

        getNeed(
            GetNeed.Params(
                id = id,
            ),
        ).onSuccess { need ->
            log.i("successfully fetched need")
            mStateFlow.update { it.copy(data = need) }
        }.onFailure { throwable ->
            log.e("failed to fetch need: ${throwable.message}")
            handleNeedNotFound(throwable)
        }
    }

    /**
     * Compares the server-confirmed data.price with the control's value and sends an update only
     * when they differ. Calls arriving while any mutating job runs are dropped and picked up by
     * the re-call at the end of the job. After a failure that is not need-not-found, the control
     * is reset to editedPrice, so the re-call sees equal prices and stops. Conflict errors reset
     * the control without showing an error.
     */
    private fun changePriceIfNeeded() {
        if (changePriceJob?.isActive == true) return
        if (cancelJob?.isActive == true) return
        if (acceptOfferJob?.isActive == true) return

        val data = stateFlow.value.data ?: return
        val editedPrice = data.price
        val newPrice = adjustPriceViewModel?.priceFlow?.value ?: return

        log.i("change price if needed: (${editedPrice} -> ${newPrice})")
        if (editedPrice == newPrice) return

        changePriceJob = scope.launch {
            mStateFlow.update { it.copy(isLoading = true) }

            updateNeed(
                UpdateNeed.Params(
                    need = data,
                    newPrice = newPrice,
                ),
            ).onSuccess {
                log.i("successfully changed need price to ${it.price}")
                mStateFlow.update { mState -> mState.copy(data = it, isLoading = false) }
            }.onFailure { throwable ->
                log.e("failed to change need price: ${throwable.message}")
                mStateFlow.update { it.copy(isLoading = false) }

                if (!handleNeedNotFound(throwable)) {
                    adjustPriceViewModel?.resetPrice(editedPrice)

                    val isOtherConflict = throwable is RemoteApiError.ClientOrigin && throwable.isConflict
                    if (!isOtherConflict)
                        errorManager.pushError(throwable)
                }
            }
            // Cleared before the re-call, which would otherwise see its own job as active and
            // return.
            changePriceJob = null

            // Picks up any edit made while the request was in flight. The chain ends once the
            // prices match.
            changePriceIfNeeded()
        }
    }

    /**
     * Routes each socket event to its handler. The expiry and visibility handlers ignore events
     * for other needs, but offer events are applied without a need-id check.
     */
    private fun observeEvents() {
        socketEventsFlow()
            .onEach { event ->
                when (event) {
                    is OnNeedOfferCreated -> onOfferCreated(event.offer)
                    is OnNeedOfferCancelled -> onOfferCancelled(event.offerId)
                    is OnNeedVisibilityUpdated -> onNeedVisibilityUpdated(event.stats)
                    is OnNeedExpired -> onNeedExpired(event.need.id)
                }
            }.launchIn(scope)
    }

    /**
     * Polls until cancelled, waiting offersPollingInterval after a success and 5000 ms after a
     * failure. If no need is loaded, it clears its own reference and ends at once.
     */
    private fun startRefreshOffersJob() {
        refreshOffersJob?.cancel()
        refreshOffersJob = scope.launch {
            val need = mStateFlow.value.data ?: run {
                refreshOffersJob = null
                return@launch
            }
            val getOffersParams = GetNeedOffers.Params(need.id)

            while (true) {
                log.i("refreshing offers")

                val result = getOffers(getOffersParams)

                result.onSuccess { offers ->
                    log.i("successfully fetched offers for need #${need.id}")

                    // Uses the latest data when available, so the Up/Down marker compares against
                    // the current price rather than the price at loop start.
                    val newOffers = offers
                        .map { offer -> offer.toOfferUiState(mStateFlow.value.data ?: need) }

                    val oldOffers = mStateFlow.value.offers

                    mStateFlow.update {
                        it.copy(
                            offers = newOffers,
                            isOffersEmpty = newOffers.isEmpty(),
                        )
                    }
                    // Runs after the state update, so a collector reacting to the event already
                    // sees the new list.
                    maybeSendOfferAppearedEvent(oldOffers, newOffers)

                    // To start expire offers job
                    if (config.offerExpiration != null) refreshExpireOfferJob()

                    delay(config.offersPollingInterval)
                }.onFailure { throwable ->
                    log.e("failed to fetch offers: ${throwable.message}")
                    handleNeedNotFound(throwable)

                    delay(5000)
                }
            }
        }
    }

    /**
     * Returns true only for a client-origin not-found error while a need is loaded, and then
     * treats the need as expired. Callers use the result to skip the generic error push.
     */
    private fun handleNeedNotFound(t: Throwable): Boolean {
        val need = stateFlow.value.data ?: return false
        if (t is RemoteApiError.ClientOrigin && t.isNotFound) {
            onNeedExpired(need.id)
            return true
        }
        return false
    }

    /**
     * Removes the vanished offer from the list and shows a dedicated not-found message instead of
     * the raw error.
     */
    private fun handleOfferNotFound(offerId: Long, t: Throwable): Boolean {
        if (t is RemoteApiError.ClientOrigin && t.isNotFound) {
            removeOfferFromList(offerId)
            val e = UiTextError(
                uiTextResource("deal_accept_offer_error_not_found"),
                "Offer not found",
            )
            errorManager.pushError(e)
            return true
        }
        return false
    }

    /**
     * Stats for any other need id are ignored.
     */
    private fun onNeedVisibilityUpdated(stats: NeedStats) {
        val need = stateFlow.value.data ?: return

        if (stats.needId != need.id) return

        log.i("need #${stats.needId} active viewers updated to ${stats.activeViewers}")

        scope.launch {
            mStateFlow.update {
                it.copy(activeViewers = stats.activeViewers)
            }
        }
    }

    /**
     * Stops the refresh, price, expiry and polling jobs, then closes the screen. Events for a
     * different need id are ignored.
     */
    private fun onNeedExpired(needId: Long) {
        val need = stateFlow.value.data ?: return

        if (need.id != needId) return

        log.i("need #$needId expired")

        scope.launch {
            refreshStateJob?.cancel()
            changePriceJob?.cancel()
            expireOfferJob?.cancel()
            refreshOffersJob?.cancel()
            eventChannel.send(NeedUiEvent.OnNeedCanceled)
        }
    }

    /**
     * Upserts by id: an offer already in the list is replaced in place, otherwise it is appended.
     * OnOfferAppeared is sent in both cases, and the expiry timer is restarted so it considers the
     * new expireAt.
     */
    private fun onOfferCreated(offer: NeedOffer) {
        val need = stateFlow.value.data ?: return

        log.i("offer #${offer.id} created")

        scope.launch {
            mStateFlow.update { state ->
                val mOffer = offer.toOfferUiState(need)

                val offers = state.offers
                    .toMutableList()

                val offerIndex = offers.indexOfFirst { it.id == offer.id }
                if (offerIndex >= 0) {
                    offers[offerIndex] = mOffer
                } else {
                    offers.add(mOffer)
                }

                state.copy(
                    offers = offers,
                    isOffersEmpty = offers.isEmpty(),
                )
            }
            sendOfferAppearedEvent(offer.id)

            // To start new expire offer job from the new offer expireAt.
            if (config.offerExpiration != null) refreshExpireOfferJob()
        }
    }

    private fun onOfferCancelled(offerId: Long) {
        stateFlow.value.data ?: return

        log.i("offer #$offerId cancelled")

        removeOfferFromList(offerId)
    }

    /**
     * Called by the expiry loop once an offer's expireAt is in the past.
     */
    private fun onOfferExpired(offerId: Long) {
        stateFlow.value.data ?: return

        log.i("offer #$offerId expired")

        removeOfferFromList(offerId)
    }

    /**
     * Emits OnOfferAppeared for at most one new id, the first in list order. For example, old ids
     * {1, 2} and new ids {2, 3, 4} give an event for 3 only; toSet keeps insertion order.
     */
    private suspend fun maybeSendOfferAppearedEvent(
        oldOffers: List<OfferUiState>,
        newOffers: List<OfferUiState>,
    ) {
        val oldOfferIds = oldOffers.map { it.id }.toSet()
        val newIds = newOffers.map { it.id }.toSet()
        newIds.firstOrNull { it !in oldOfferIds }?.let {
            sendOfferAppearedEvent(it)
        }
    }

    private suspend fun sendOfferAppearedEvent(offerId: Long) {
        eventChannel.send(NeedUiEvent.OnOfferAppeared(offerId))
    }

    /**
     * Each pass picks the offer with the earliest offerExpiresAt. If that time is already past,
     * the offer is removed and the loop checks again at once; otherwise it sleeps until expireAt
     * and loops. It breaks when no candidates remain, which is immediate when offerExpiration is
     * null, since offerExpiresAt is then always null. With offers expiring in 30 s and 90 s, it
     * sleeps about 30 s, removes the first, sleeps about 60 s more, removes the second, and exits.
     */
    private fun refreshExpireOfferJob() {
        expireOfferJob?.cancel()
        expireOfferJob = scope.launch {
            while (true) {
                val nextOffer = stateFlow.value.offers
                    .filter { it.data.expireAt != null && it.offerExpiresAt != null }
                    .minByOrNull { it.offerExpiresAt!! } // non-null asserted
                    ?: break

                log.i("running ExpireOffer job")

                val now = Clock.System.now()
                val untilExpire = nextOffer.data.expireAt!! - now // non-null asserted
                if (untilExpire.isNegative()) {
                    onOfferExpired(offerId = nextOffer.id)
                    continue
                } else {
                    delay(untilExpire)
                }
            }
        }
    }

    /**
     * Matches on data.id. An unknown id leaves the list unchanged apart from recomputing
     * isOffersEmpty.
     */
    private fun removeOfferFromList(offerId: Long) {
        mStateFlow.update { state ->
            val offers = state.offers.filterNot { it.data.id == offerId }

            state.copy(
                offers = offers,
                isOffersEmpty = offers.isEmpty(),
            )
        }
    }

    /**
     * Entry point used by the accept lambda built into each OfferUiState.
     */
    internal fun accept(offer: OfferUiState) = acceptOffer(offer.data)

    /**
     * Refused while an accept or cancel runs. The expiry timer is stopped so the offer cannot be
     * removed mid-request, and any price change is cancelled. A failure restarts the timer and
     * resumes a pending price edit. Success leaves the timer stopped.
     */
    private fun acceptOffer(offer: NeedOffer) {
        if (acceptOfferJob?.isActive == true) return
        if (cancelJob?.isActive == true) return

        log.i("accepting offer #${offer.id}")

        expireOfferJob?.cancel()
        changePriceJob?.cancel()
        changePriceJob = null

        acceptOfferJob = scope.launch {
            mStateFlow.update { it.copy(isLoading = true) }

            val result = acceptOfferUseCase(
                AcceptNeedOffer.Params(offer = offer),
            )
            result.onSuccess {
                log.i("successfully accepted offer #${offer.id}")
                mStateFlow.update { it.copy(isLoading = false) }
                eventChannel.send(NeedUiEvent.OnOfferAccepted)
            }.onFailure { throwable ->
                log.e("failed to accept offer #${offer.id}: ${throwable.message}")
                mStateFlow.update { it.copy(isLoading = false) }

                if (!handleOfferNotFound(offer.id, throwable))
                    errorManager.pushError(throwable)

                if (config.offerExpiration != null) refreshExpireOfferJob()
            }

            // Cleared before the re-call so changePriceIfNeeded passes its acceptOfferJob guard.
            acceptOfferJob = null

            if (result.isFailure) changePriceIfNeeded()
        }
    }

    /**
     * Prefers the medium car photo but the small driver photo. ETA uses whole minutes, so 7 min 30
     * s becomes "7" joined with the "min" resource. The price uses a one-decimal pattern with the
     * currency symbol, falling back to the currency code. Both expiry fields are null when
     * offerExpiration is not configured.
     */
    private fun NeedOffer.toOfferUiState(need: Need): OfferUiState {
        val photoUrl: String? = car?.photoMediumUrl ?: car?.photoSmallUrl
        val etaText = time
            ?.let { duration ->
                val uiTextMinutes = uiTextRaw(duration.inWholeMinutes.toString())
                val min = uiTextResource("min")
                listOf(uiTextMinutes, min).joinToUiText(" ")
            }
        val avatarUrl = driver?.photoSmallUrl ?: driver?.photoMediumUrl
        val driverName = driver?.name
        val languages = driver?.languages
            .orEmpty()
            .map { it.iconKey }
        val taxiCompanyTitle = car?.taxiCompany?.title
        val currency = need.currency.symbol ?: need.currency.code
        val formattedPrice: String = "%.1f%s".formatString(listOf(price, currency))
        val priceDirection = when {
            // null when the offer price equals the need price
            price < need.price -> PriceDirection.Down
            price > need.price -> PriceDirection.Up
            else -> null
        }
        val offerExpiresIn: Long? =
            if (config.offerExpiration != null && expireAt != null)
                // This is the offer's total lifetime, not the time remaining. For example, an
                // offer expiring 45 s after createdAt gives 45000.
                expireAt!!.toEpochMilliseconds() - createdAt.toEpochMilliseconds() // non-null assert
            else null
        // Absolute expiry in epoch milliseconds. The expiry loop uses it to choose the next offer
        // to expire.
        val offerExpiresAt: Long? =
            if (config.offerExpiration != null)
                expireAt?.toEpochMilliseconds()
            else
                null
        return OfferUiState(
            id = id,
            carPhotoUrl = photoUrl,
            eta = etaText,
            driverPhotoUrl = avatarUrl,
            driverName = driverName,
            driverLanguages = languages,
            taxiCompany = taxiCompanyTitle,
            price = formattedPrice,
            priceAction = priceDirection,
            offerDurationMs = offerExpiresIn,
            offerExpiresAt = offerExpiresAt,
            data = this,
            accept = { offer ->
                this@NeedViewModelImpl.accept(offer)
            },
        )
    }
}

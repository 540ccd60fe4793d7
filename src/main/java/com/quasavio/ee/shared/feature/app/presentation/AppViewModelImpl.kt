/*
 * Holds app-wide UI state and one-shot events, driven by the session flow. Logging in starts
 * background loops for token refresh, deal config, communication-preferences onboarding and push
 * token sync, and logging out cancels them and emits a termination event. mStateFlow is the single
 * mutable state behind stateFlow, while eventChannel carries errors and session termination out
 * through eventFlow. A deep-link promo code waits in pendingPromoCode until onDataLoaded has been
 * called and the session is active. Separately, profile changes connect or disconnect the chat
 * user, each successful connect arms a ping on later foregrounding, and token-received socket
 * events are answered with a pong.
 */
package com.quasavio.ee.shared.feature.app.presentation

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.account.domain.use_case.GetProfileFlow
import com.quasavio.ee.shared.account.domain.use_case.GetTokenConfigUseCase
import com.quasavio.ee.shared.account.domain.use_case.HasActiveSessionFlow
import com.quasavio.ee.shared.account.domain.use_case.IsCommunicationPreferencesOnboardingRequiredFlow
import com.quasavio.ee.shared.chat.domain.model.ChatUser
import com.quasavio.ee.shared.chat.domain.model.getChatUserId
import com.quasavio.ee.shared.chat.domain.service.ChatService
import com.quasavio.ee.shared.core.data.ws.SocketEventName
import com.quasavio.ee.shared.core.domain.errors.ErrorManager
import com.quasavio.ee.shared.core.domain.lifecycle.AppLifecycle
import com.quasavio.ee.shared.core.domain.lifecycle.AppLifecycleStatus
import com.quasavio.ee.shared.core.domain.use_case.GetAppSettings
import com.quasavio.ee.shared.core.domain.use_case.SendPong
import com.quasavio.ee.shared.core.util.UiText
import com.quasavio.ee.shared.core.util.flow.CommonFlow
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow
import com.quasavio.ee.shared.core.util.flow.cFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow
import com.quasavio.ee.shared.deal.domain.use_case.RefreshDealConfig
import com.quasavio.ee.shared.feature.app.domain.RefreshTokensInFuture
import com.quasavio.ee.shared.feature.notification.domain.use_case.SyncPushNotificationTokenUseCase
import com.quasavio.ee.shared.promo.domain.entity.PromoCode
import com.quasavio.ee.shared.promo.domain.use_case.ApplyPromoCodeUseCase
import com.quasavio.ee.shared.us_token.domain.model.OnTokensReceived
import com.quasavio.ee.shared.us_token.domain.use_case.GetUsTokenEventsFlow
import kotlin.coroutines.cancellation.CancellationException
import kotlin.random.Random
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

/**
 * Every dependency is resolved lazily through Koin on first access, and all coroutines run in the
 * inherited scope.
 */
internal class AppViewModelImpl : AppViewModel(), KoinComponent {
    private val getHasActiveSessionFlow: HasActiveSessionFlow by inject()
    private val getTokenConfig: GetTokenConfigUseCase by inject()
    private val getAppSettings: GetAppSettings by inject()
    private val getProfileFlow: GetProfileFlow by inject()
    private val appLifecycle: AppLifecycle by inject()
    private val getUsTokenEventsFlow: GetUsTokenEventsFlow by inject()
    internal val sendPong: SendPong by inject()
    private val refreshTokensInFuture: RefreshTokensInFuture by inject()
    private val refreshDealConfig: RefreshDealConfig by inject()
    private val syncPushNotificationToken: SyncPushNotificationTokenUseCase by inject()
    private val isCommunicationPreferencesOnboardingRequiredFlow: IsCommunicationPreferencesOnboardingRequiredFlow by inject()
    internal val applyPromoCode: ApplyPromoCodeUseCase by inject()
    internal val chatService: ChatService by inject()
    internal val errorManager: ErrorManager by inject()
    /**
     * The logger is created with the class's simple name as its parameter.
     */
    internal val log: Logger by inject { parametersOf(AppViewModelImpl::class.simpleName) }
    /**
     * Only this class writes the state, and every write goes through update so concurrent copies
     * do not overwrite each other.
     */
    private val mStateFlow = MutableStateFlow(AppUiState())
    override val stateFlow: CommonStateFlow<AppUiState> = mStateFlow.cStateFlow()
    /**
     * Each job handle is kept so that a restart can cancel the previous loop first, which means at
     * most one loop of each kind runs at a time.
     */
    private var refreshTokensJob: Job? = null
    private var syncPushNotificationTokenJob: Job? = null
    private var refreshCommPrefsOnboardingRequiredJob: Job? = null
    private var refreshDealConfigJob: Job? = null

    /**
     * With a buffered channel, send suspends only once the buffer is full. Because receiveAsFlow
     * is used, each event reaches just one collector rather than being broadcast.
     */
    internal val eventChannel = Channel<AppUiEvent>(Channel.BUFFERED)
    override val eventFlow: CommonFlow<AppUiEvent> = eventChannel.receiveAsFlow().cFlow()
    /**
     * Set only by onDataLoaded and never reset, so once data is loaded the promo code waits only
     * on the login state.
     */
    private var isDataLoaded = false
    /**
     * Only the latest deep-link code is kept: a second code that arrives before the first is
     * applied replaces it.
     */
    private var pendingPromoCode: PromoCode? = null
    private var connectChatUserJob: Job? = null
    private var chatPingJob: Job? = null

    init {
        getHasActiveSessionFlow()
            .onEach { isLoggedIn ->
                log.i { "Session Updated: $isLoggedIn" }
                // This must be read before the update below, because the update would overwrite
                // it. It lets a logout be told apart from the first false emission at startup.
                val wasLoggedIn =
                    stateFlow.value.isLoggedIn
                mStateFlow.update {
                    it.copy(isLoggedIn = isLoggedIn)
                }

                if (isLoggedIn) {
                    startJobs()
                    applyPendingPromoCode()
                } else {
                    cancelJobs()

                    // Only notify when an existing session has ended
                    if (wasLoggedIn) {
                        eventChannel.send(AppUiEvent.OnSessionTerminated)
                    }
                }
            }
            .launchIn(scope)

        // A distinct non-null config restarts the token refresh loop. This happens independently
        // of the session flow, so it can run even when logged out.
        getTokenConfig()
            .distinctUntilChanged()
            .filter { it != null }
            .onEach { scheduleRefreshTokensJob() }
            .launchIn(scope)

        observeErrors()
        observeEventsAndSendPong()
        setUpChatService()
    }

    override fun onDataLoaded() {
        isDataLoaded = true
        applyPendingPromoCode()
    }

    override fun handleDeepLinkSourceParam(source: String) {
        log.i { "handling deep link source param: $source" }
        // A blank source is ignored and leaves any earlier deepLinkSource in place.
        if (source.isBlank()) return
        mStateFlow.update { it.copy(deepLinkSource = source) }
    }

    override fun handleDeepLinkPromoCodeParam(promoCode: String) {
        log.i { "Handling deep link promo code param: $promoCode" }
        // The code is stored inside the coroutine, so it is applied only after the launch runs. If
        // data is not loaded yet or the user is logged out, it stays pending.
        scope.launch {
            pendingPromoCode = PromoCode(promoCode)
            val isLoggedIn = stateFlow.value.isLoggedIn
            log.i { "Handling deep link promo code. Is logged in: $isLoggedIn" }
            applyPendingPromoCode()
        }
    }

    /**
     * This runs on every true emission of the session flow. Each start method cancels its own
     * previous job, so repeated emissions restart the loops instead of stacking them.
     */
    private fun startJobs() {
        log.i { "Start Jobs" }
        scheduleRefreshTokensJob()
        startRefreshDealConfigJob()
        startCommPrefsOnboardingRequiredJob()
        startSyncPushNotificationTokenJob()
    }

    /**
     * This does not touch the chat jobs, which follow the profile flow instead.
     */
    private fun cancelJobs() {
        log.i { "Cancel Jobs" }
        refreshTokensJob?.cancel()
        syncPushNotificationTokenJob?.cancel()
        refreshDealConfigJob?.cancel()
        refreshCommPrefsOnboardingRequiredJob?.cancel()
    }

    // The pending code is applied only once data is loaded and the user is logged in
    private fun applyPendingPromoCode() {
        // Three call sites reach this point: login, onDataLoaded and a deep link. Whichever call
        // comes last, once both conditions hold, applies the code.
        if (!isDataLoaded || !stateFlow.value.isLoggedIn) return
        val promoCode = pendingPromoCode ?: return
        // The code is cleared before the launch, so a second call cannot apply the same code
        // twice.
        pendingPromoCode = null
        scope.launch {
            // This resolves to a two-argument applyPendingPromoCode overload rather than the
            // private method, passing the raw string and this view model.
            applyPendingPromoCode(promoCode.value, this@AppViewModelImpl)
        }
    }

    private fun observeErrors() {
        // A null message becomes an empty raw text, so every error still produces an OnError
        // event.
        errorManager.errors
            .map { error -> UiText.Raw(error.message.orEmpty()) }
            .onEach { error -> eventChannel.send(AppUiEvent.OnError(error)) }
            .launchIn(scope)
    }

    private fun observeEventsAndSendPong() {
        scope.launch {
            getUsTokenEventsFlow.invoke()
                .collect { event ->
                    when (event) {
                        // Received tokens are answered with a pong. All other events are ignored.
                        is OnTokensReceived -> sendPong(SocketEventName.UsTokenTokensReceived)

                        else -> {}
                    }
                }
        }
    }

    /**
     * A failed pong is routed to errorManager, and that error reaches the UI through
     * observeErrors.
     */
    internal fun sendPong(action: SocketEventName, username: String? = null) {
        scope.launch {
            this@AppViewModelImpl.sendPong.invoke(SendPong.Params(action, username))
                .onFailure { errorManager.pushError(it) }
        }
    }

    private fun scheduleRefreshTokensJob() {
        refreshTokensJob?.cancel()
        // The loop calls refreshTokensInFuture about once a second until the job is cancelled. A
        // suspension point in either call lets the cancellation take effect.
        refreshTokensJob = scope.launch {
            while (true) {
                refreshTokensInFuture()
                delay(1_000)
            }
        }
    }

    private fun startRefreshDealConfigJob() {
        refreshDealConfigJob?.cancel()
        refreshDealConfigJob = scope.launch {
            // The first refresh is jittered by 3,000 to 4,999 ms, since nextLong's upper bound is
            // exclusive.
            delay(Random.nextLong(3_000, 5_000))
            while (true) {
                log.i { "refreshing deal config" }
                // After a success the next refresh waits the configured appSettingsUpdateInterval,
                // read fresh each time. After a failure it retries after a random 3 to 5 seconds.
                refreshDealConfig()
                    .fold(
                        onSuccess = {
                            val interval = getAppSettings().appSettingsUpdateInterval
                            log.i { "successfully refreshed deal config, next refresh in $interval" }
                            delay(interval)
                        },
                        onFailure = {
                            val interval = Random.nextInt(3000, 5000).toDuration(DurationUnit.MILLISECONDS)
                            log.e { "failed to refresh deal config: ${it.message}; next refresh in $interval" }
                            delay(interval)
                        }
                    )
            }
        }
    }

    private fun startCommPrefsOnboardingRequiredJob() {
        refreshCommPrefsOnboardingRequiredJob?.cancel()
        // distinctUntilChanged writes the state only when the required flag actually flips.
        refreshCommPrefsOnboardingRequiredJob = isCommunicationPreferencesOnboardingRequiredFlow()
            .distinctUntilChanged()
            .onEach { isRequired ->
                mStateFlow.update { it.copy(isCommunicationPreferencesOnboardingRequired = isRequired) }
            }
            .launchIn(scope)
    }

    private fun startSyncPushNotificationTokenJob() {
        syncPushNotificationTokenJob?.cancel()
        syncPushNotificationTokenJob = scope.launch {
            // The first sync starts 5 to 7 seconds after login, so it does not overlap the
            // deal-config start at 3 to 5 seconds.
            delay(Random.nextLong(5_000, 7_000))
            while (true) {
                log.i { "syncing push notifications token" }
                // runCatching also catches CancellationException, so the failure branch rethrows
                // it. Without that, cancelJobs would be logged as a failure and the loop would
                // keep going.
                runCatching { syncPushNotificationToken() }
                    .fold(
                        onSuccess = {
                            val interval = Random.nextInt(60_000, 180_000).toDuration(DurationUnit.MILLISECONDS)
                            log.i { "successfully synced push notifications token, next sync in $interval" }
                            delay(interval)
                        },
                        onFailure = {
                            if (it is CancellationException) throw it
                            val interval = Random.nextInt(60_000, 180_000).toDuration(DurationUnit.MILLISECONDS)
                            log.e { "failed to sync push notifications token: ${it.message}; next sync in $interval" }
                            delay(interval)
                        }
                    )
            }
        }
    }

    /**
     * Because distinctUntilChanged comes before drop(1), a profile already present at the first
     * emission does not trigger a connect. Only a later id or name change, or a change to null,
     * acts.
     */
    private fun setUpChatService() {
        getProfileFlow()
            .map { profile -> profile?.let { it.id to (it.firstName ?: "") } }
            .distinctUntilChanged()
            // Skip the initial value and react only to changes
            .drop(1)
            .onEach { credentials ->
                if (credentials != null) {
                    // The chat user id is derived from the profile id, and a missing first name
                    // becomes an empty string.
                    val userId = credentials.first.getChatUserId()
                    val name = credentials.second
                    startConnectChatUserJob(userId = userId, name = name)
                } else {
                    // The ping job is cancelled before the connect job so no ping fires during the
                    // disconnect.
                    chatPingJob?.cancel()
                    connectChatUserJob?.cancel()
                    chatService.disconnectUser(true)
                }
            }
            .launchIn(scope)
    }

    private fun startConnectChatUserJob(userId: String, name: String) {
        // Connects again each time shouldConnectUser emits true. This continues until the job is
        // cancelled when the profile becomes null or a newer connect job replaces it.
        connectChatUserJob?.cancel()
        connectChatUserJob = scope.launch {
            // Only true emissions trigger a connect, so a false value leaves the current
            // connection as it is.
            chatService.shouldConnectUser
                .filter { it }
                .collect {
                    // A successful connect replaces the ping job through setUpChatPing, so
                    // repeated connects never leave more than one ping job.
                    runCatching { chatService.connectUser(ChatUser(userId, name)) }
                        .onSuccess { profile ->
                            setUpChatPing()
                            log.d { "Connect chat user $profile" }
                        }
                        .onFailure { error ->
                            if (error is CancellationException) throw error
                            errorManager.pushError(error)
                            log.e { "Failed to connect chatUser $userId, using name $name: ${error.message}" }
                        }
                }
        }
    }

    /**
     * drop(1) skips the first lifecycle status emitted. Pings then fire on each later emission
     * equal to Foregrounded.
     */
    internal fun setUpChatPing() {
        chatPingJob?.cancel()
        chatPingJob = appLifecycle.status
            .drop(1)
            .filter { it == AppLifecycleStatus.Foregrounded }
            .onEach {
                chatService.ping()
            }
            .launchIn(scope)
    }
}

/*
 * Runs the home screen. One HomeUiState flow is built from the US token widget, the categories
 * view model, the available services, the scheduled trips and the app settings, and one-off
 * navigation goes out through a buffered event channel. The init block registers every observer on
 * getScope(), and each observer merges only its own part of the state through copy inside update.
 * UI callbacks stored in the state, such as service buttons, cluster pins, badges and scheduled
 * widgets, call back into private handlers, which either edit the state again or send a
 * HomeUiEvent. Map clusters depend on the services list already being loaded, and repeated
 * delivery clicks are held back by a loading flag on the Delivery item.
 */
package com.quasavio.ee.shared.home.presentation

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.account.domain.use_case.AccountAnalyticsUseCase
import com.quasavio.ee.shared.categories.domain.model.Category
import com.quasavio.ee.shared.core.domain.model.LatLng
import com.quasavio.ee.shared.core.domain.use_case.GetAppSettings
import com.quasavio.ee.shared.core.domain.use_case.GetAppSettingsFlow
import com.quasavio.ee.shared.core.presentation.adjust_price.AdjustPriceViewModel
import com.quasavio.ee.shared.core.util.uiTextResource
import com.quasavio.ee.shared.core.util.flow.CommonFlow
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow
import com.quasavio.ee.shared.core.util.flow.cFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow
import com.quasavio.ee.shared.core_services.domain.model.ClusteredServicesParams
import com.quasavio.ee.shared.core_services.domain.model.Service
import com.quasavio.ee.shared.core_services.domain.model.ServiceCluster
import com.quasavio.ee.shared.core_services.domain.model.ServiceType
import com.quasavio.ee.shared.core_services.domain.model.hasCarSharing
import com.quasavio.ee.shared.core_services.domain.model.hasFoodOrdering
import com.quasavio.ee.shared.core_services.domain.model.hasScooters
import com.quasavio.ee.shared.core_services.domain.use_case.GetAvailableServicesFlow
import com.quasavio.ee.shared.core_services.domain.use_case.GetClusteredServices
import com.quasavio.ee.shared.core_services.domain.use_case.IsOnBoardingCompleted
import com.quasavio.ee.shared.core_services.domain.use_case.SetOnBoardingCompleted
import com.quasavio.ee.shared.delivery.presentation.onboarding.DeliveryOnboardingUiState
import com.quasavio.ee.shared.delivery.presentation.onboarding.DeliveryOnboardingViewModel
import com.quasavio.ee.shared.home.domain.use_case.HomeAnalyticsUseCase
import com.quasavio.ee.shared.payment.presentation.PaymentMethodUiModel
import com.quasavio.ee.shared.trip.domain.model.OnRefreshScheduledTrips
import com.quasavio.ee.shared.trip.domain.model.OnTripCancelled
import com.quasavio.ee.shared.trip.domain.model.OnTripCreated
import com.quasavio.ee.shared.trip.domain.model.TripSource
import com.quasavio.ee.shared.trip.domain.use_case.GetScheduledTrips
import com.quasavio.ee.shared.trip.domain.use_case.GetTripEventsFlow
import com.quasavio.ee.shared.trip.presentation.categories.CategoriesUiEvent
import com.quasavio.ee.shared.trip.presentation.categories.CategoriesViewModel
import com.quasavio.ee.shared.trip.presentation.scheduled.widget.ScheduledWidgetUiState
import com.quasavio.ee.shared.us_token.domain.use_case.IsTokenOnboardingBadgeClosedFlow
import com.quasavio.ee.shared.us_token.domain.use_case.IsTokenOnboardingBadgeShownFlow
import com.quasavio.ee.shared.us_token.domain.use_case.IsTokenOnboardingShownFlow
import com.quasavio.ee.shared.us_token.domain.use_case.SetTokenOnboardingBadgeClosed
import com.quasavio.ee.shared.us_token.domain.use_case.SetTokenOnboardingBadgeShown
import com.quasavio.ee.shared.us_token.domain.use_case.SetTokenOnboardingShown
import com.quasavio.ee.shared.us_token.presentation.onboarding.TokenOnboardingBadgeUiState
import com.quasavio.ee.shared.us_token.presentation.widget.UsTokenState
import com.quasavio.ee.shared.us_token.presentation.widget.UsTokenWidgetViewModel
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * Implements HomeViewModel by passing category work to categoriesViewModel and reading token state
 * from usTokenWidgetViewModel, while it keeps the service, scheduled-trip and badge parts of the
 * state itself. Analytics sends and the onboarding-completed write are launched on appScope, and
 * all other coroutines on getScope().
 */
@Suppress("TooManyFunctions", "LongParameterList")
class HomeViewModelImpl(
    internal val getAppSettings: GetAppSettings,
    private val getAppSettingsFlow: GetAppSettingsFlow,
    private val getTripEventsFlow: GetTripEventsFlow,
    private val usTokenWidgetViewModel: UsTokenWidgetViewModel,
    private val categoriesViewModel: CategoriesViewModel,
    private val isTokenOnboardingShownFlow: IsTokenOnboardingShownFlow,
    private val setTokenOnboardingShown: SetTokenOnboardingShown,
    private val isTokenOnboardingBadgeShownFlow: IsTokenOnboardingBadgeShownFlow,
    private val isTokenOnboardingBadgeClosedFlow: IsTokenOnboardingBadgeClosedFlow,
    private val setTokenOnboardingBadgeShown: SetTokenOnboardingBadgeShown,
    private val setTokenOnboardingBadgeClosed: SetTokenOnboardingBadgeClosed,
    internal val homeAnalytics: HomeAnalyticsUseCase,
    private val accountAnalytics: AccountAnalyticsUseCase,
    private val getScheduledTrips: GetScheduledTrips,
    private val getAvailableServicesFlow: GetAvailableServicesFlow,
    private val isOnBoardingCompleted: IsOnBoardingCompleted,
    private val setOnBoardingCompleted: SetOnBoardingCompleted,
    private val getClusteredServices: GetClusteredServices,
    private val deliveryOnboardingViewModelFactory: () -> DeliveryOnboardingViewModel,
    private val appScope: CoroutineScope,
    private val log: Logger,
) : HomeViewModel() {

    /**
     * The single writable source of the screen state. Every write goes through update with copy,
     * so collectors running at the same time replace only their own fields and do not overwrite
     * each other's changes.
     */
    private val _stateFlow: MutableStateFlow<HomeUiState> = MutableStateFlow(HomeUiState())
    /**
     * Buffered, so a send does not suspend until the buffer is full, and events sent before the UI
     * starts collecting are held. Because eventFlow uses receiveAsFlow, each event reaches only
     * one collector and is consumed once.
     */
    internal val eventChannel = Channel<HomeUiEvent>(Channel.BUFFERED)

    override val stateFlow: CommonStateFlow<HomeUiState> = _stateFlow.cStateFlow()
    override val eventFlow: CommonFlow<HomeUiEvent> = eventChannel.receiveAsFlow().cFlow()

    /**
     * Passed straight through, so category events never go through eventChannel.
     */
    override val categoriesEventFlow: CommonFlow<CategoriesUiEvent>
        get() = categoriesViewModel.eventFlow

    /**
     * Read on each access, so it returns whatever categoriesViewModel holds at that moment.
     */
    override val adjustPriceViewModel: AdjustPriceViewModel?
        get() = categoriesViewModel.adjustPriceViewModel

    /**
     * Tracks the reload started by trip events. While it is active, further trip events are
     * dropped rather than queued.
     */
    private var loadScheduledJob: Job? = null
    /**
     * Holds the latest cluster request, so a new location cancels the previous request and only
     * the newest result is written.
     */
    private var syncServiceClustersJob: Job? = null

    /**
     * Last location passed to syncServiceClusters. It is stored even when scooters are off and no
     * request is made.
     */
    internal var locationLat: Double? = null
    internal var locationLng: Double? = null

    /**
     * Each load or observe call only registers collectors with launchIn and then returns, so this
     * coroutine ends at once while the collectors keep running in getScope().
     */
    init {
        getScope().launch {
            loadUsTokenState()
            loadServicesState()
            observeScheduledFeatureEnabled()
            observeTripEvents()
            observeShowTokenRegistrationBadge()
            observeAppUpdate()
            observeCategories()
        }
    }

    override fun updateCategories(categories: List<Category>) {
        categoriesViewModel.updateCategories(categories)
    }

    override fun selectCategory(id: Long) {
        categoriesViewModel.forceSelectCategory(id)
    }

    override fun updateCategoriesLoading(loading: Boolean) {
        categoriesViewModel.updateLoading(loading)
    }

    override fun updatePaymentMethod(pm: PaymentMethodUiModel) {
        categoriesViewModel.updatePaymentMethod(pm)
    }

    override fun logDeliveryServiceOpenedAnalyticsEvent(isAgreementAccepted: Boolean) {
        appScope.launch { homeAnalytics.sendDeliveryServiceOpenedEvent(isAgreementAccepted) }
    }

    override fun syncServiceClusters(lat: Double, lng: Double) {
        locationLat = lat
        locationLng = lng
        // Cancelling first means that, after quick location changes, a slow response for an older
        // location cannot overwrite the clusters for the newer one.
        syncServiceClustersJob?.cancel()
        syncServiceClustersJob = getScope().launch {
            // Reads the services list that is already loaded. If servicesState is still null, the
            // list is empty, scooters count as disabled, and the clusters are cleared.
            val scootersEnabled = stateFlow.value.servicesState?.services.orEmpty()
                .any { it.data.type == ServiceType.Scooters }
            log.i { "Sync service clusters. Location: $lat,$lng. ScootersEnabled: $scootersEnabled." }
            if (!scootersEnabled) {
                updateServicesClustersState(emptyList())
                return@launch
            }
            val result = getClusteredServices(
                params = ClusteredServicesParams(
                    location = LatLng(
                        lat = lat,
                        lng = lng,
                    ),
                ),
            )
            // Keeps only scooter clusters, even though the request carries only the location. On
            // failure the clusters shown before stay in place.
            result.onSuccess { clusters ->
                updateServicesClustersState(clusters.filter { it.type == ServiceType.Scooters })
            }
            result.onFailure { error ->
                log.e { "Failed to load service clusters. Error: ${error.message}" }
            }
        }
    }

    private fun loadUsTokenState() {
        // Copies every widget state into HomeUiState and the analytics property. There is no
        // distinctUntilChanged here, so the property is set again on each emission.
        usTokenWidgetViewModel.stateFlow.onEach { state ->
            updateUsTokenState(state.usTokenState)
            updateAnalyticsTokenTermsProperty(state.usTokenState)
        }.launchIn(getScope())
        // Example: onboarding is required and not yet shown, which gives true, so the screen
        // navigates once and marks onboarding as shown. If the shown flow then reports true, the
        // value turns false. distinctUntilChanged stops consecutive true values from navigating
        // twice.
        usTokenWidgetViewModel.stateFlow.combine(isTokenOnboardingShownFlow()) { state, shown ->
            val required = state.usTokenState?.showOnboarding == true
            log.i { "Token onboarding update. Required: $required. Shown: $shown." }
            required && !shown
        }.distinctUntilChanged().onEach { show ->
            log.i { "Show token onboarding: $show." }
            if (show) {
                setTokenOnboardingShown()
                sendEvent(HomeUiEvent.NavigateToTokenOnboarding)
            }
        }.launchIn(getScope())
    }

    @Suppress("NestedBlockDepth")
    private fun loadServicesState() {
        // distinctUntilChanged skips rebuilding the UI items when an equal list is emitted again.
        getAvailableServicesFlow()
            .distinctUntilChanged()
            .onEach { services ->
                updateServicesState(services)
            }
            .launchIn(getScope())
    }

    private fun observeTripEvents() {
        // Events other than these three are ignored. Each handler decides on its own whether the
        // scheduled trips must be reloaded.
        getTripEventsFlow().onEach { event ->
            when (event) {
                is OnTripCreated -> onTripCreated(event.scheduled)
                is OnTripCancelled -> onTripCancelled(event.tripId)
                is OnRefreshScheduledTrips -> onRefreshScheduledTrips(event.tripId)
                else -> Unit
            }
        }.launchIn(getScope())
    }

    private fun observeScheduledFeatureEnabled() {
        getAppSettingsFlow()
            .filterNotNull()
            .map { it.scheduledTripsFeatureEnabled }
            .distinctUntilChanged()
            .onEach { enabled ->
                log.i { "Scheduled feature flag changed. Enabled: $enabled." }
                // This load runs inside the collector and is not stored in loadScheduledJob. When
                // the flag turns off, both scheduled widgets are removed. Trip events then start
                // no reloads, because their handlers check these fields.
                if (enabled) {
                    loadScheduledState()
                } else {
                    _stateFlow.update {
                        it.copy(
                            scheduledWidgetState = null,
                            scheduledLaterState = null,
                        )
                    }
                }
            }
            .launchIn(getScope())
    }

    private fun observeShowTokenRegistrationBadge() {
        combine(
            usTokenWidgetViewModel.stateFlow
                .map { it.usTokenState?.showRegistrationBadge == true }
                .distinctUntilChanged(),
            isTokenOnboardingBadgeShownFlow.invoke().distinctUntilChanged(),
            isTokenOnboardingBadgeClosedFlow.invoke().distinctUntilChanged(),
        ) { required, shown, closed ->
            log.i { "Token registration badge. Required: $required. Shown: $shown. Closed: $closed." }
            // Once the badge is closed it is never shown again. Otherwise it shows when
            // registration needs it or when it was shown before, so a badge that appeared once
            // stays until it is closed. Example: required false, shown true and closed false gives
            // true.
            !closed && (required || shown)
        }.distinctUntilChanged()
            .onEach { show ->
                if (show) {
                    showTokenOnboardingBadge()
                } else {
                    hideTokenOnboardingBadge()
                }
            }.launchIn(getScope())
    }

    private fun observeAppUpdate() {
        // Every non-null settings emission sends a new OnCheckAppUpdate event, even when both
        // flags are unchanged, because nothing filters out repeats.
        getAppSettingsFlow().filterNotNull().onEach { settings ->
            sendEvent(
                event = HomeUiEvent.OnCheckAppUpdate(
                    forbidAppUsage = settings.appUsageForbidden,
                    suggestAppUpdate = settings.appUpdateRecommended,
                ),
            )
        }.launchIn(getScope())
    }

    private fun observeCategories() {
        // Copies the whole categories state on every emission, so HomeUiState always carries the
        // latest one.
        categoriesViewModel.stateFlow.onEach { state ->
            _stateFlow.update { it.copy(categoriesState = state) }
        }.launchIn(getScope())
    }

    private suspend fun loadScheduledState() {
        log.i { "Load scheduled state." }
        // On failure the state is left as it was. Widgets shown earlier stay, and if none have
        // been built yet, trip events keep skipping reloads.
        getScheduledTrips().fold(
            onSuccess = { trips ->
                val totalTripsCount = trips.size
                val appTripsCount = trips.count { it.source == TripSource.App }
                log.i {
                    "Load scheduled state succeeded. TotalTripsCount: $totalTripsCount. AppTripsCount: $appTripsCount."
                }
                _stateFlow.update {
                    it.copy(
                        scheduledWidgetState = if (totalTripsCount > 0) {
                            ScheduledWidgetUiState(
                                tripIds = trips.map { it.id },
                                onClick = { sendEvent(HomeUiEvent.NavigateToHistory) },
                            )
                        } else {
                            null
                        },
                        scheduledLaterState = ScheduledWidgetUiState(
                            onClick = {
                                if (appTripsCount > 1) {
                                    sendEvent(HomeUiEvent.NavigateToScheduledLog)
                                } else {
                                    sendEvent(HomeUiEvent.NavigateToScheduled)
                                }
                            },
                        ),
                    )
                }
            },
            onFailure = { error ->
                log.e { "Load scheduled state failed. Error: ${error.message}" }
            },
        )
    }

    private fun showTokenOnboardingBadge() {
        // Saves the shown flag. That flag feeds the combine in observeShowTokenRegistrationBadge
        // and keeps the badge visible until it is closed.
        getScope().launch { setTokenOnboardingBadgeShown() }
        _stateFlow.update { old ->
            old.copy(
                tokenOnboardingBadgeState = TokenOnboardingBadgeUiState(
                    onClick = { sendEvent(HomeUiEvent.NavigateToTokenOnboarding) },
                    onCloseClick = {
                        setTokenOnboardingBadgeClosed()
                        hideTokenOnboardingBadge()
                    },
                ),
            )
        }
    }

    private fun hideTokenOnboardingBadge() {
        _stateFlow.update { old ->
            old.copy(tokenOnboardingBadgeState = null)
        }
    }

    private fun updateAnalyticsTokenTermsProperty(usTokenState: UsTokenState?) {
        log.i { "updating analytics token terms accepted property: ${usTokenState?.collectingEnabled}" }
        // A null token state leaves the analytics property as it was.
        if (usTokenState != null) {
            accountAnalytics.changeTokenTermsAccepted(accepted = usTokenState.collectingEnabled)
        }
    }

    /**
     * Replacing onClick sends marker taps to onUsTokenMarkerClick. A null token state clears the
     * field.
     */
    private fun updateUsTokenState(usTokenState: UsTokenState?) {
        log.i { "updating US Token state" }
        _stateFlow.update { old ->
            old.copy(
                usTokenState = usTokenState?.copy(onClick = ::onUsTokenMarkerClick),
            )
        }
    }

    private fun updateServicesState(services: List<Service>) {
        log.i {
            "updating services state: " +
                "carSharingEnabled = ${services.hasCarSharing}" +
                ", foodOrderingEnabled = ${services.hasFoodOrdering}" +
                ", scootersEnabled = ${services.hasScooters}"
        }
        // Every emission rebuilds all items with isLoading set to false, so a new services list
        // also clears the delivery loading flag.
        val items = services.map { service ->
            ServiceItemUiState(
                data = service,
                type = service.type.toUiType(),
                nameShort = service.nameShortKey.uiTextResource(),
                nameLong = service.nameLongKey.uiTextResource(),
                badgeShort = service.badgeShortKey?.uiTextResource(),
                badgeLong = service.badgeLongKey?.uiTextResource(),
                iconKey = service.iconKey,
                onClick = { onServiceClicked(service) },
                isNew = false,
                isLoading = false,
            )
        }
        // Creates servicesState on the first load. On later loads it keeps the clusters and the
        // onboarding alert and replaces only the services.
        _stateFlow.update { old ->
            val servicesState = (old.servicesState ?: ServicesUiState())
            old.copy(servicesState = servicesState.copy(services = items))
        }
    }

    private fun updateServicesClustersState(clusters: List<ServiceCluster>) {
        val scootersClustersCount = clusters.count { it.type == ServiceType.Scooters }
        log.i { "Updating service clusters. Scooters: $scootersClustersCount." }
        val items = clusters.map { cluster ->
            ServiceClusterUiState(
                data = cluster,
                type = cluster.type.toUiType(),
                imageKey = cluster.type.clusterPinImageKey,
                lat = cluster.location.lat,
                lng = cluster.location.lng,
                onClick = { onServiceClusterClicked(cluster) },
            )
        }
        // If servicesState is still null, the clusters are dropped, because there is no object to
        // copy them into.
        _stateFlow.update { old ->
            old.copy(servicesState = old.servicesState?.copy(clusters = items))
        }
    }

    private fun onServiceClusterClicked(cluster: ServiceCluster) {
        // Finds the service by the cluster's domain type. A cluster with no matching loaded
        // service is ignored.
        val service = stateFlow.value.servicesState?.services.orEmpty()
            .firstOrNull { it.data.type == cluster.type }?.data ?: return
        log.i { "User clicked on service cluster." }
        onServiceClicked(service = service)
    }

    private fun onServiceClicked(service: Service) {
        // Car sharing opens inside the app only when its integration is enabled. Without it, the
        // click falls through to the onboarding and external-link path below.
        if (service.type == ServiceType.CarSharing && service.isIntegrationEnabled) {
            log.i { "user clicked on ${service.type} button" }
            logServiceOpenedAnalyticsEvent(serviceType = service.type)
            navigateToCarSharing()
            return
        }

        if (service.type == ServiceType.Delivery) {
            log.i { "user clicked on ${service.type} button" }
            onDeliveryClicked()
            return
        }

        // Checked for the service type on every click. Once onboarding is completed, clicks skip
        // the alert and go straight to the external link.
        val shouldPresentOnBoarding = !isOnBoardingCompleted(service.type)
        log.i { "user clicked on ${service.type} button, shouldPresentOnBoarding = $shouldPresentOnBoarding" }
        if (!shouldPresentOnBoarding) {
            onOnBoardingAlertContinueClicked(service)
            return
        }
        // The alert is set only when servicesState exists, and its buttons capture this service.
        _stateFlow.update { old ->
            old.copy(
                servicesState = old.servicesState?.copy(
                    onBoardingAlertState = ServiceOnBoardingAlertState(
                        type = service.type.toUiType(),
                        image = service.type.onBoardingAlertImageKey,
                        title = service.type.onBoardingAlertTitleKey.uiTextResource(),
                        message = service.type.onBoardingAlertMessageKey.uiTextResource(),
                        positiveButtonText = service.type.onBoardingAlertPositiveButtonKey.uiTextResource(),
                        negativeButtonText = service.type.onBoardingAlertNegativeButtonKey.uiTextResource(),
                        onContinueClicked = { onOnBoardingAlertContinueClicked(service) },
                        onCloseClicked = { onOnBoardingAlertCloseClicked(service) },
                    ),
                ),
            )
        }
    }

    private fun onOnBoardingAlertContinueClicked(service: Service) {
        log.i { "user clicked continue on ${service.type} onboarding alert" }
        logServiceOpenedExternallyAnalyticsEvent(serviceType = service.type)
        // Completion is written on appScope, and the alert is dismissed and navigation sent
        // without waiting for that write.
        appScope.launch { setOnBoardingCompleted(service.type, completed = true) }
        dismissOnboardingAlertState()
        // For a service without externalUrl, only the analytics and the completion are recorded,
        // and nothing opens.
        service.externalUrl?.let { sendNavigateToExternalBrowserEvent(url = it) }
    }

    private fun onOnBoardingAlertCloseClicked(service: Service) {
        log.i { "user clicked close on ${service.type} onboarding alert" }
        dismissOnboardingAlertState()
    }

    private fun dismissOnboardingAlertState() {
        _stateFlow.update { old ->
            old.copy(
                servicesState = old.servicesState?.copy(
                    onBoardingAlertState = null,
                ),
            )
        }
    }

    private fun onTripCreated(scheduled: Boolean) {
        // A reload already in progress is taken to cover this event, so the event is dropped and
        // the job is not restarted.
        if (loadScheduledJob?.isActive == true) {
            return
        }
        // Only scheduled trips count here, and only after a successful load has built
        // scheduledLaterState.
        if (scheduled && _stateFlow.value.scheduledLaterState != null) {
            loadScheduledJob = getScope().launch { loadScheduledState() }
        }
    }

    private fun onTripCancelled(tripId: Long) {
        if (loadScheduledJob?.isActive == true) {
            return
        }
        // With no widget, whether from zero trips or no load yet, there is no id to match and
        // nothing reloads. Example: with widget ids 4 and 9, cancelling 9 reloads, but cancelling
        // 5 does not.
        val scheduledWidgetState = _stateFlow.value.scheduledWidgetState ?: return
        if (scheduledWidgetState.tripIds.contains(tripId)) {
            loadScheduledJob = getScope().launch { loadScheduledState() }
        }
    }

    private fun onRefreshScheduledTrips(tripId: Long) {
        if (loadScheduledJob?.isActive == true) {
            return
        }
        // Reloads whenever a successful load has built scheduledLaterState.
        if (_stateFlow.value.scheduledLaterState != null) {
            loadScheduledJob = getScope().launch { loadScheduledState() }
        }
    }

    private fun logServiceOpenedAnalyticsEvent(serviceType: ServiceType) {
        appScope.launch { LogServiceOpenedAnalyticsEvent(serviceType, this@HomeViewModelImpl).run() }
    }

    private fun logServiceOpenedExternallyAnalyticsEvent(serviceType: ServiceType) {
        appScope.launch { LogServiceOpenedExternallyAnalyticsEvent(serviceType, this@HomeViewModelImpl).run() }
    }

    private fun navigateToCarSharing() {
        sendEvent(HomeUiEvent.NavigateToCarSharing)
    }

    private fun sendNavigateToExternalBrowserEvent(url: String) {
        sendEvent(HomeUiEvent.NavigateToExternalBrowser(url = url))
    }

    private fun onDeliveryClicked() {
        // The loading flag on the Delivery item prevents a second agreement wait from starting
        // while one is already running.
        if (
            stateFlow.value.servicesState
                ?.services
                ?.find { it.type == HomeServiceType.Delivery }?.isLoading == true
        ) {
            log.i { "Already awaiting delivery agreement job. Returning" }
            return
        }

        // The collector has to cancel its own job because collecting a StateFlow never completes
        // on its own. The Ref lets the collector refer to the Job that launch returns.
        val agreementAwaitJob = Ref.ObjectRef<Job>()
        agreementAwaitJob.element = getScope().launch {
            updateDeliveryButtonLoadingState(true)
            // A new onboarding view model is made for each click, so no onboarding state carries
            // over from one attempt to the next.
            val deliveryOnboardingViewModel = deliveryOnboardingViewModelFactory()
            // Waits for the onboarding result, then stops this job
            deliveryOnboardingViewModel.stateFlow.collect(
                DeliveryClickedCollector(this@HomeViewModelImpl, deliveryOnboardingViewModel, agreementAwaitJob),
            )
        }
    }

    internal fun updateDeliveryButtonLoadingState(loading: Boolean) {
        // Only Delivery items change. When servicesState is null, the update leaves the state as
        // it was.
        _stateFlow.update { old ->
            old.copy(
                servicesState = old.servicesState?.copy(
                    services = old.servicesState.services.map { service ->
                        if (service.type == HomeServiceType.Delivery) {
                            service.copy(
                                isLoading = loading,
                            )
                        } else {
                            service
                        }
                    },
                ),
            )
        }
    }

    /**
     * Set as the onClick of every token state written by updateUsTokenState.
     */
    internal fun onUsTokenMarkerClick() {
        log.i { "user clicked on US Token marker" }
        sendEvent(HomeUiEvent.OnNavigateToTokens)
    }

    internal fun sendEvent(event: HomeUiEvent) {
        // Launching lets non-suspending UI callbacks send events. The send inside may suspend
        // while the buffered channel is full.
        getScope().launch {
            log.i { "Send $event event." }
            eventChannel.send(event)
        }
    }
}

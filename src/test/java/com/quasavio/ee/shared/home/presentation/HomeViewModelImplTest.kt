/*
 * Drives HomeViewModelImpl through hand-written fakes whose state lives in this class's fields:
 * state flows the test pushes values into, plus lists and counters that record what the view model
 * asked for. Every coroutine runs on one UnconfinedTestDispatcher that is also installed as Main,
 * so each flow update or click is handled before the next line runs, and the assertions can follow
 * directly. homeViewModel wires the fakes together and collects every emitted HomeUiEvent into
 * events, so tests check navigation, analytics, repository calls and the exposed state after each
 * step.
 */
package com.quasavio.ee.shared.home.presentation

import com.quasavio.ee.shared.account.domain.use_case.AccountAnalyticsUseCase
import com.quasavio.ee.shared.core.domain.model.AppSettings
import com.quasavio.ee.shared.core.domain.model.LatLng
import com.quasavio.ee.shared.core.domain.repository.CoreRepository
import com.quasavio.ee.shared.core.domain.use_case.GetAppSettings
import com.quasavio.ee.shared.core.domain.use_case.GetAppSettingsFlow
import com.quasavio.ee.shared.core.util.flow.CommonFlow
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow
import com.quasavio.ee.shared.core_analytics.AnalyticsProvider
import com.quasavio.ee.shared.core_analytics.AnalyticsSender
import com.quasavio.ee.shared.core_services.domain.model.ClusteredServicesParams
import com.quasavio.ee.shared.core_services.domain.model.Service
import com.quasavio.ee.shared.core_services.domain.model.ServiceCluster
import com.quasavio.ee.shared.core_services.domain.model.ServiceType
import com.quasavio.ee.shared.core_services.domain.repository.CoreServicesRepository
import com.quasavio.ee.shared.core_services.domain.use_case.GetAvailableServicesFlow
import com.quasavio.ee.shared.core_services.domain.use_case.GetClusteredServices
import com.quasavio.ee.shared.core_services.domain.use_case.IsOnBoardingCompleted
import com.quasavio.ee.shared.core_services.domain.use_case.SetOnBoardingCompleted
import com.quasavio.ee.shared.delivery.presentation.onboarding.DeliveryOnboardingUiState
import com.quasavio.ee.shared.delivery.presentation.onboarding.DeliveryOnboardingViewModel
import com.quasavio.ee.shared.home.domain.use_case.HomeAnalyticsUseCase
import com.quasavio.ee.shared.payment.presentation.PaymentMethodUiModel
import com.quasavio.ee.shared.categories.domain.model.Category
import com.quasavio.ee.shared.trip.FakeTripRepository
import com.quasavio.ee.shared.trip.domain.model.OnTripCancelled
import com.quasavio.ee.shared.trip.domain.model.ScheduledTrip
import com.quasavio.ee.shared.trip.domain.model.TripSource
import com.quasavio.ee.shared.trip.domain.repository.TripRepository
import com.quasavio.ee.shared.trip.domain.use_case.GetScheduledTrips
import com.quasavio.ee.shared.trip.domain.use_case.GetTripEventsFlow
import com.quasavio.ee.shared.trip.presentation.categories.CategoriesUiEvent
import com.quasavio.ee.shared.trip.presentation.categories.CategoriesUiState
import com.quasavio.ee.shared.trip.presentation.categories.CategoriesViewModel
import com.quasavio.ee.shared.trip.quietLog
import com.quasavio.ee.shared.us_token.domain.repository.UsTokenRepository
import com.quasavio.ee.shared.us_token.domain.use_case.IsTokenOnboardingBadgeClosedFlow
import com.quasavio.ee.shared.us_token.domain.use_case.IsTokenOnboardingBadgeShownFlow
import com.quasavio.ee.shared.us_token.domain.use_case.IsTokenOnboardingShownFlow
import com.quasavio.ee.shared.us_token.domain.use_case.SetTokenOnboardingBadgeClosed
import com.quasavio.ee.shared.us_token.domain.use_case.SetTokenOnboardingBadgeShown
import com.quasavio.ee.shared.us_token.domain.use_case.SetTokenOnboardingShown
import com.quasavio.ee.shared.us_token.presentation.widget.UsTokenState
import com.quasavio.ee.shared.us_token.presentation.widget.UsTokenWidgetUiState
import com.quasavio.ee.shared.us_token.presentation.widget.UsTokenWidgetViewModel
import java.lang.reflect.Proxy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.test.setMain
import kotlinx.datetime.Instant
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class HomeViewModelImplTest {
    /**
     * Shared by runTest, Main and the view model's own scope, so work runs at once in the calling
     * thread.
     */
    private val dispatcher = UnconfinedTestDispatcher()

    /**
     * Starts null. Tests set copies of AppSettings.fromRemote to switch features on or off.
     */
    private val settings = MutableStateFlow<AppSettings?>(null)
    private val services = MutableStateFlow<List<Service>>(emptyList())
    /**
     * Service types marked as onboarded through the fake services repository. Tests read it to see
     * what the view model marked.
     */
    private val onboardingDone = mutableSetOf<ServiceType>()
    /**
     * Every cluster request the view model makes, kept to check whether a fetch happened at all.
     */
    private val clusterRequests = mutableListOf<ClusteredServicesParams>()
    private val tripRepo = FakeTripRepository()
    /**
     * The trips the next fetchScheduled call returns. Replacing it changes only later fetches.
     */
    private var scheduled = emptyList<ScheduledTrip>()
    /**
     * Counts fetchScheduled calls, so tests can tell whether a settings change or an event caused
     * a reload.
     */
    private var scheduledFetches = 0
    private val tokenWidget = MutableStateFlow(UsTokenWidgetUiState())
    private val onboardingShown = MutableStateFlow(false)
    private val badgeShown = MutableStateFlow(false)
    private val badgeClosed = MutableStateFlow(false)
    /**
     * The delivery onboarding state. Tests flip its loading and displayWelcome fields with copy.
     */
    private val delivery = MutableStateFlow(DeliveryOnboardingUiState(true, false, null, null, {}, {}))
    /**
     * Each logged analytics event as its name and parameters, in order.
     */
    private val analytics = mutableListOf<Pair<String, Map<String, Any>>>()
    /**
     * Every HomeUiEvent collected from each view model built by homeViewModel.
     */
    private val events = mutableListOf<HomeUiEvent>()

    /**
     * Main must be the test dispatcher before any view model is built, and tearDown restores it
     * after each test.
     */
    @Before
    fun setUp() = Dispatchers.setMain(dispatcher)

    @After
    fun tearDown() = Dispatchers.resetMain()

    /**
     * Serves settings as the app settings flow. The other members do nothing or emit nothing.
     */
    private val coreRepo = object : CoreRepository {
        override suspend fun sendPong(action: String, clientUsername: String?, taskId: Long?) = Result.success(Unit)
        override val appSettingsFlow = settings
        override fun updateClientLocation(latLng: LatLng) = Unit
        override fun clientLocationFlow() = emptyFlow<LatLng?>()
    }

    private val servicesRepo = object : CoreServicesRepository {
        override fun availableServicesFlow() = services
        override suspend fun fetchClusteredServices(params: ClusteredServicesParams): Result<List<ServiceCluster>> {
            clusterRequests += params
            // Returns one cluster for every ServiceType at the requested location, so the view
            // model has to drop types it does not show.
            return Result.success(ServiceType.values().map { ServiceCluster(it, params.location) })
        }
        override fun isOnBoardingCompleted(type: ServiceType) = type in onboardingDone
        override fun setOnBoardingCompleted(type: ServiceType, completed: Boolean) {
            // Adds or removes the type, so completed=false clears an earlier completion.
            if (completed) onboardingDone += type else onboardingDone -= type
        }
    }

    /**
     * Delegates everything to FakeTripRepository, whose events the tests emit, but counts and
     * answers fetchScheduled itself.
     */
    private val scheduledRepo: TripRepository = object : TripRepository by tripRepo {
        override suspend fun fetchScheduled(): Result<List<ScheduledTrip>> {
            scheduledFetches++
            return Result.success(scheduled)
        }
    }

    // Only the onboarding flags are answered; the home view model calls nothing else on it.
    private val tokenRepo = proxy<UsTokenRepository> { name ->
        when (name) {
            "isOnboardingShownFlow" -> onboardingShown
            "isOnboardingBadgeShownFlow" -> badgeShown
            "isOnboardingBadgeClosedFlow" -> badgeClosed
            "setOnboardingShown" -> onboardingShown.update { true }
            "setOnboardingBadgeShown" -> badgeShown.update { true }
            "setOnboardingBadgeClosed" -> badgeClosed.update { true }
            else -> error("unexpected $name")
        }
    }

    /**
     * Records events and ignores user properties and identification.
     */
    private val recorder = object : AnalyticsProvider {
        override fun logEvent(eventName: String, parameters: Map<String, Any>) {
            analytics += eventName to parameters
        }
        override fun setUserProperty(propertyName: String, propertyValue: String?) = Unit
        override fun identifyUser(phone: String) = Unit
    }
    /**
     * The recorder is passed twice, so every event reaches analytics through both slots.
     */
    private val sender = AnalyticsSender(recorder, recorder, quietLog)

    /**
     * Builds the view model from the fakes above. The account analytics repository is a proxy that
     * throws on any call.
     */
    private fun homeViewModel(scope: CoroutineScope): HomeViewModelImpl {
        val vm = HomeViewModelImpl(
            GetAppSettings(coreRepo), GetAppSettingsFlow(coreRepo), GetTripEventsFlow(scheduledRepo),
            object : UsTokenWidgetViewModel() { override val stateFlow = CommonStateFlow(tokenWidget) },
            NoCategories(),
            IsTokenOnboardingShownFlow(tokenRepo), SetTokenOnboardingShown(tokenRepo),
            IsTokenOnboardingBadgeShownFlow(tokenRepo), IsTokenOnboardingBadgeClosedFlow(tokenRepo),
            SetTokenOnboardingBadgeShown(tokenRepo), SetTokenOnboardingBadgeClosed(tokenRepo),
            HomeAnalyticsUseCase(sender), AccountAnalyticsUseCase(sender, proxy { error("unexpected $it") }), GetScheduledTrips(scheduledRepo),
            GetAvailableServicesFlow(servicesRepo), IsOnBoardingCompleted(servicesRepo),
            SetOnBoardingCompleted(servicesRepo), GetClusteredServices(servicesRepo),
            { object : DeliveryOnboardingViewModel() { override val stateFlow = CommonStateFlow(delivery) } },
            CoroutineScope(dispatcher), quietLog,
        )
        // The collector runs in the caller's scope, usually backgroundScope, so it ends with the
        // test, and events from several view models share one list.
        scope.launch { vm.eventFlow.collect { events += it } }
        return vm
    }

    /**
     * Only the type, url and integration flag vary. The other values are fixed and not asserted.
     */
    private fun service(type: ServiceType, url: String? = null, integration: Boolean = false) =
        Service(type, "short", "long", null, null, "icon", url, integration)

    /**
     * Only the id and source vary. Source App is what the scheduled-later button counts.
     */
    private fun trip(id: Long, source: TripSource) =
        ScheduledTrip(id, source, null, Instant.fromEpochSeconds(0), null, null, null, null, emptyList(), null)

    /**
     * Fails if no services state is exposed or the type is missing, then runs that item's click
     * handler.
     */
    private fun HomeViewModelImpl.tap(type: HomeServiceType) =
        stateFlow.value.servicesState!!.services.first { it.type == type }.onClick()

    @Test
    fun `services show as offered, car sharing with integration opens in app, others ask onboarding until continued, then open the browser`() = runTest(dispatcher) {
        services.value = listOf(service(ServiceType.CarSharing, integration = true), service(ServiceType.Scooters, url = "https://scooters.example"))
        val vm = homeViewModel(backgroundScope)
        // The services keep the order the repository offered them in.
        assertEquals(listOf(HomeServiceType.CarSharing, HomeServiceType.Scooters), vm.stateFlow.value.servicesState!!.services.map { it.type })

        // Car sharing with integration navigates inside the app and logs one event, with no
        // onboarding step.
        vm.tap(HomeServiceType.CarSharing)
        assertEquals(listOf(HomeUiEvent.NavigateToCarSharing), events)
        assertEquals("carsharing_service_opened", analytics.single().first)

        // Scooters are not onboarded, so the first tap raises the onboarding alert, and closing it
        // removes the alert without recording completion.
        vm.tap(HomeServiceType.Scooters)
        vm.stateFlow.value.servicesState!!.onBoardingAlertState!!.onCloseClicked()
        assertNull(vm.stateFlow.value.servicesState!!.onBoardingAlertState)
        // The alert comes back on the next tap because closing did not mark onboarding done, and
        // still no navigation event has been added.
        vm.tap(HomeServiceType.Scooters)
        val alert = vm.stateFlow.value.servicesState!!.onBoardingAlertState!!
        assertEquals(HomeServiceType.Scooters, alert.type)
        assertEquals(1, events.size)
        // Continuing marks scooters onboarded and opens the browser. The next tap then opens it
        // directly with no alert, which gives the two browser events below.
        alert.onContinueClicked()
        vm.tap(HomeServiceType.Scooters)
        assertNull(vm.stateFlow.value.servicesState!!.onBoardingAlertState)
        assertEquals(List(2) { HomeUiEvent.NavigateToExternalBrowser("https://scooters.example") }, events.drop(1))
        assertEquals(setOf(ServiceType.Scooters), onboardingDone)
    }

    @Test
    fun `delivery waits for the onboarding state, then routes to onboarding or to the trip route`() = runTest(dispatcher) {
        services.value = listOf(service(ServiceType.Delivery))
        val vm = homeViewModel(backgroundScope)
        vm.tap(HomeServiceType.Delivery)
        assertTrue(vm.stateFlow.value.servicesState!!.services.single().isLoading)
        assertTrue(events.isEmpty())

        // Once loading ends, the pending tap completes. displayWelcome true routes to onboarding
        // and the item stops loading.
        delivery.update { it.copy(loading = false, displayWelcome = true) }
        assertTrue(!vm.stateFlow.value.servicesState!!.services.single().isLoading)
        // With displayWelcome false, a fresh tap routes to the trip route.
        delivery.update { it.copy(displayWelcome = false) }
        vm.tap(HomeServiceType.Delivery)
        assertEquals(listOf(HomeUiEvent.NavigateToDeliveryOnboarding, HomeUiEvent.NavigateToDeliveryTripRoute), events)
        // The first delivery event records false and the second true, matching the two routes
        // taken.
        assertEquals(listOf(false, true), analytics.map { it.second["is_agreement_accepted"] })
    }

    @Test
    fun `scooter clusters are fetched only while scooters are offered and other cluster types are dropped`() = runTest(dispatcher) {
        services.value = listOf(service(ServiceType.CarSharing))
        val vm = homeViewModel(backgroundScope)
        // Only car sharing is offered, so no cluster request is made and the clusters list is
        // empty rather than null.
        vm.syncServiceClusters(59.4, 24.7)
        assertTrue(clusterRequests.isEmpty())
        assertEquals(emptyList<ServiceClusterUiState>(), vm.stateFlow.value.servicesState!!.clusters)

        // With scooters offered, the request is made, and of the one-per-type answer only the
        // scooter cluster is kept.
        services.value = listOf(service(ServiceType.Scooters))
        vm.syncServiceClusters(59.4, 24.7)
        assertEquals(listOf(HomeServiceType.Scooters), vm.stateFlow.value.servicesState!!.clusters.map { it.type })
    }

    @Test
    fun `scheduled widget shows only with trips, later button routes by app-booked count, a known cancel reloads and the flag off clears both`() = runTest(dispatcher) {
        val base = AppSettings.fromRemote()
        // With the flag off, no fetch happens and neither scheduled state is shown.
        settings.value = base.copy(scheduledTripsFeatureEnabled = false)
        scheduled = listOf(trip(1, TripSource.App), trip(2, TripSource.Dispatcher))
        val vm = homeViewModel(backgroundScope)
        assertNull(vm.stateFlow.value.scheduledLaterState)
        assertEquals(0, scheduledFetches)

        // Turning the flag on fetches once. The widget lists both trips, whatever their source.
        settings.value = base.copy(scheduledTripsFeatureEnabled = true)
        assertEquals(listOf(1L, 2L), vm.stateFlow.value.scheduledWidgetState!!.tripIds)
        // The widget click emits NavigateToHistory. With one app-booked trip, the later button
        // emits NavigateToScheduled.
        vm.stateFlow.value.scheduledWidgetState!!.onClick()
        vm.stateFlow.value.scheduledLaterState!!.onClick()

        scheduled = listOf(trip(1, TripSource.App), trip(3, TripSource.App))
        // A cancel for an id not in the list does not refetch, so the count stays 1.
        tripRepo.events.emit(OnTripCancelled(99))
        assertEquals(1, scheduledFetches)
        // Cancelling listed trip 2 refetches, so the list is now two app-booked trips, and the
        // later button switches to NavigateToScheduledLog.
        tripRepo.events.emit(OnTripCancelled(2))
        vm.stateFlow.value.scheduledLaterState!!.onClick()
        // Settings changes also emit OnCheckAppUpdate, so those events are filtered out before
        // comparing navigation.
        assertEquals(
            listOf(HomeUiEvent.NavigateToHistory, HomeUiEvent.NavigateToScheduled, HomeUiEvent.NavigateToScheduledLog),
            events.filter { it !is HomeUiEvent.OnCheckAppUpdate },
        )

        scheduled = emptyList()
        // A settings change that keeps the flag on emits the app-update check but does not
        // refetch, so the count is still 2.
        settings.value = base.copy(scheduledTripsFeatureEnabled = true, appUsageForbidden = true)
        assertEquals(HomeUiEvent.OnCheckAppUpdate(forbidAppUsage = true, suggestAppUpdate = false), events.last())
        assertEquals(2, scheduledFetches)
        // Turning the flag off clears both states even though the last fetched list is still held.
        settings.value = base.copy(scheduledTripsFeatureEnabled = false)
        assertNull(vm.stateFlow.value.scheduledWidgetState)
        assertNull(vm.stateFlow.value.scheduledLaterState)
    }

    @Test
    fun `token onboarding opens once, the badge shows while required or once shown, until closed`() = runTest(dispatcher) {
        val vm = homeViewModel(backgroundScope)
        // Onboarding is requested and the registration badge is not.
        val token = UsTokenState(true, "1", 0f, showOnboarding = true, showRegistrationBadge = false)
        // Two emissions with showOnboarding, plus a second view model over the same flags, still
        // give one navigation, because the first one sets onboardingShown.
        tokenWidget.value = UsTokenWidgetUiState(token)
        tokenWidget.value = UsTokenWidgetUiState(token.copy(tokensText = "2"))
        homeViewModel(backgroundScope)
        assertEquals(listOf(HomeUiEvent.NavigateToTokenOnboarding), events)
        // No badge yet: it is not required and has never been shown.
        assertNull(vm.stateFlow.value.tokenOnboardingBadgeState)

        // Requiring the badge once marks it shown, so it stays visible after the requirement goes
        // back to false.
        tokenWidget.value = UsTokenWidgetUiState(token.copy(showRegistrationBadge = true))
        tokenWidget.value = UsTokenWidgetUiState(token.copy(showRegistrationBadge = false))
        val badge = vm.stateFlow.value.tokenOnboardingBadgeState
        assertNotNull(badge)
        // Closing sets badgeClosed, after which even a required badge stays hidden.
        badge!!.onCloseClick()
        tokenWidget.value = UsTokenWidgetUiState(token.copy(showRegistrationBadge = true))
        assertNull(vm.stateFlow.value.tokenOnboardingBadgeState)
    }

    @Test
    fun `scooters opened event carries the location only when both coordinates are known`() {
        val useCase = HomeAnalyticsUseCase(sender)
        // A missing longitude leaves out the location key, so the map lookup gives null. With both
        // coordinates known, each is written with seven decimals inside parentheses.
        useCase.sendScootersServiceOpenedEvent(59.4, null)
        useCase.sendScootersServiceOpenedEvent(59.4, 24.7)
        assertEquals(listOf(null, "(59.4000000, 24.7000000)"), analytics.map { it.second["location"] })
    }

    /**
     * Answers every call with the result of answer for the method name, ignoring the arguments.
     */
    private inline fun <reified T> proxy(crossinline answer: (String) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, _ -> answer(m.name) } as T

    /**
     * A categories view model with a constant empty state, no events and no-op updates, for the
     * constructor slot the home tests do not use.
     */
    private class NoCategories : CategoriesViewModel() {
        override val stateFlow = CommonStateFlow(MutableStateFlow(CategoriesUiState()))
        override val eventFlow = CommonFlow(emptyFlow<CategoriesUiEvent>())
        override val adjustPriceViewModel = null
        override fun forceSelectCategory(id: Long) = Unit
        override fun updateLoading(loading: Boolean) = Unit
        override fun updatePaymentMethod(pm: PaymentMethodUiModel) = Unit
        override fun updateCategories(categories: List<Category>) = Unit
    }
}

/*
 * Tests NeedViewModelImpl against a fake DealRepository wired through Koin, next to DealDI.module
 * and logger, lifecycle and error manager singletons. One UnconfinedTestDispatcher serves as both
 * Main and the test dispatcher, so the view model's coroutines run eagerly. State can then be
 * asserted right after construction or an emit. Events are fed through the fake's
 * MutableSharedFlow, and the tests check stateFlow and the UI events collected in the background.
 * They cover creation, offer upserts and removal, viewer counts filtered by need id, expiry,
 * failed creation and restoring by reference id.
 */
package com.quasavio.ee.shared.deal.presentation

import co.touchlab.kermit.LogWriter
import co.touchlab.kermit.Logger
import co.touchlab.kermit.LoggerConfig
import co.touchlab.kermit.Severity
import com.quasavio.ee.shared.core.data.network.ConnectionStateMonitor
import com.quasavio.ee.shared.core.domain.errors.ErrorManager
import com.quasavio.ee.shared.core.domain.lifecycle.AppLifecycle
import com.quasavio.ee.shared.deal.data.api.CreateNeedResponseDTO
import com.quasavio.ee.shared.deal.data.api.DealConfigDTO
import com.quasavio.ee.shared.deal.data.api.NeedDTO
import com.quasavio.ee.shared.deal.data.api.NeedOffersDTO
import com.quasavio.ee.shared.deal.data.api.NeedsDTO
import com.quasavio.ee.shared.deal.di.DealDI
import com.quasavio.ee.shared.deal.domain.model.DealEvent
import com.quasavio.ee.shared.deal.domain.model.NeedOffer
import com.quasavio.ee.shared.deal.domain.model.NeedState
import com.quasavio.ee.shared.deal.domain.model.NeedStats
import com.quasavio.ee.shared.deal.domain.model.NeedType
import com.quasavio.ee.shared.deal.domain.model.OnNeedExpired
import com.quasavio.ee.shared.deal.domain.model.OnNeedOfferCancelled
import com.quasavio.ee.shared.deal.domain.model.OnNeedOfferCreated
import com.quasavio.ee.shared.deal.domain.model.OnNeedVisibilityUpdated
import com.quasavio.ee.shared.deal.domain.repository.DealRepository
import com.quasavio.ee.shared.deal.data.mapper.toNeed
import com.quasavio.ee.shared.deal.presentation.offer.PriceDirection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.test.setMain
import kotlinx.datetime.Instant
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module

class NeedViewModelImplTest {
    /**
     * Shared by setMain and runTest, so the view model's coroutines and the test body run on one
     * scheduler.
     */
    private val dispatcher = UnconfinedTestDispatcher()
    private val repo = FakeDealRepository()
    /**
     * Create parameters; reference id "77" is also what the restore test matches.
     */
    private val create = NeedParams.Create(10f, 12f, "EUR", "77", 59.4, 24.7, NeedType.Delivery, null)

    @Before
    fun setUp() {
        Dispatchers.setMain(dispatcher)
        // A logger with no writers and Assert as its minimum severity keeps log output out of test
        // runs.
        val log = Logger(object : LoggerConfig {
            override val logWriterList = emptyList<LogWriter>()
            override val minSeverity = Severity.Assert
        }, "test")
        // Koin starts in each setUp and stops in tearDown. NeedViewModelImpl takes only its
        // params, so its other dependencies come from these modules, which must exist before it is
        // built.
        startKoin {
            modules(DealDI.module, module {
                // Binding the fake as DealRepository puts creation results, stored needs and
                // events under the test's control.
                single<DealRepository> { repo }
                single { ConnectionStateMonitor }
                single { AppLifecycle(log) }
                single { ErrorManager(CoroutineScope(dispatcher), log) }
                factory { log }
            })
        }
    }

    @After
    fun tearDown() {
        // Stopping Koin lets the next test start it again, and resetMain undoes setMain.
        stopKoin()
        Dispatchers.resetMain()
    }

    /**
     * Offers in these tests vary only in id and price.
     */
    private fun offer(id: Long, price: Float) =
        NeedOffer(id, 7, price, Instant.fromEpochSeconds(0), null, null, null, null, null)

    @Test
    fun `created need is ready, then offers are upserted, removed and viewers counted for this need only`() = runTest(dispatcher) {
        val vm = NeedViewModelImpl(create)
        val events = mutableListOf<NeedUiEvent>()
        backgroundScope.launch { vm.eventFlow.collect { events += it } }

        // The fake's create result gives id 7, and the Delivery type sets isDelivery. OnNeedReady
        // is the only event so far.
        assertEquals(7L, vm.stateFlow.value.data?.id)
        assertTrue(vm.stateFlow.value.isDelivery)
        assertTrue(events.single() is NeedUiEvent.OnNeedReady)

        // Offer 1 arrives twice, and the second copy replaces it in place at price 13, marked Up
        // because it rose from 11. Offer 2 is new and has no price action.
        repo.events.emit(OnNeedOfferCreated(offer(1, 11f)))
        repo.events.emit(OnNeedOfferCreated(offer(1, 13f)))
        repo.events.emit(OnNeedOfferCreated(offer(2, 12f)))
        val offers = vm.stateFlow.value.offers
        assertEquals(listOf(1L, 2L), offers.map { it.id })
        assertEquals(listOf(PriceDirection.Up, null), offers.map { it.priceAction })
        // The price is formatted with one decimal and the EUR sign after the number.
        assertEquals("13.0€", offers[0].price)

        repo.events.emit(OnNeedOfferCancelled(1))
        assertEquals(listOf(2L), vm.stateFlow.value.offers.map { it.id })

        // Stats for need 99 are ignored, and only those for need 7 change activeViewers.
        repo.events.emit(OnNeedVisibilityUpdated(NeedStats(needId = 99, activeViewers = 5)))
        assertEquals(0, vm.stateFlow.value.activeViewers)
        repo.events.emit(OnNeedVisibilityUpdated(NeedStats(needId = 7, activeViewers = 5)))
        assertEquals(5, vm.stateFlow.value.activeViewers)

        // Expiry of the current need leads to OnNeedCanceled.
        repo.events.emit(OnNeedExpired(NeedDTO(7, 12f, 10f, "EUR", "77", 2).toNeed()))
        assertTrue(events.last() is NeedUiEvent.OnNeedCanceled)
        vm.clear()
    }

    @Test
    fun `failed creation pushes the error and cancels`() = runTest(dispatcher) {
        // Set before construction, since creation has already finished by the first assertion.
        repo.createResult = Result.failure(IllegalStateException("boom"))
        val vm = NeedViewModelImpl(create)
        val events = mutableListOf<NeedUiEvent>()
        backgroundScope.launch { vm.eventFlow.collect { events += it } }

        assertEquals(null, vm.stateFlow.value.data)
        assertTrue(events.single() is NeedUiEvent.OnNeedCanceled)
        vm.clear()
    }

    @Test
    fun `restore picks the need with the trip's reference id, else cancels`() = runTest(dispatcher) {
        // Of two needs, the one with reference id "77" (id 4) is picked rather than the first in
        // the list.
        repo.needs = NeedsDTO(listOf(NeedDTO(3, 12f, 10f, "EUR", "1", 1), NeedDTO(4, 12f, 10f, "EUR", "77", 1)))
        val restored = NeedViewModelImpl(NeedParams.Restore("77"))
        assertEquals(4L, restored.stateFlow.value.data?.id)

        // No need has reference id "5". The collector is launched after construction and still
        // receives the cancel event, as with OnNeedReady in the first test.
        val missing = NeedViewModelImpl(NeedParams.Restore("5"))
        val events = mutableListOf<NeedUiEvent>()
        backgroundScope.launch { missing.eventFlow.collect { events += it } }
        assertTrue(events.single() is NeedUiEvent.OnNeedCanceled)
        restored.clear()
        missing.clear()
    }

    /**
     * createNeed and fetchMyNeeds return the mutable createResult and needs, and events() exposes
     * the shared flow. The remaining calls succeed with empty results or fail with
     * UnsupportedOperationException.
     */
    private class FakeDealRepository : DealRepository {
        /**
         * There is no replay or buffer, so an event emitted before the view model subscribes is
         * lost.
         */
        val events = MutableSharedFlow<DealEvent>()
        var createResult = Result.success(CreateNeedResponseDTO(7))
        var needs = NeedsDTO()
        override val configFlow = MutableStateFlow<DealConfigDTO?>(null)
        override suspend fun refreshConfig() = Result.failure<DealConfigDTO>(UnsupportedOperationException())
        override suspend fun createNeed(
            price: Float, initialPrice: Float, currency: String, referenceId: String,
            latitude: Double, longitude: Double, type: NeedType, comment: String?,
        ) = createResult
        override suspend fun fetchMyNeeds(states: List<NeedState>, types: List<NeedType>) = Result.success(needs)
        override suspend fun fetchNeed(needId: Long) = Result.failure<NeedDTO>(UnsupportedOperationException())
        override suspend fun updateNeed(needId: Long, price: Float) = Result.success(Unit)
        override suspend fun deleteNeed(needId: Long) = Result.success(Unit)
        override suspend fun fetchNeedOffers(needId: Long) = Result.success(NeedOffersDTO())
        override suspend fun acceptNeedOffer(offerId: Long) = Result.success(Unit)
        override fun events() = events
    }
}

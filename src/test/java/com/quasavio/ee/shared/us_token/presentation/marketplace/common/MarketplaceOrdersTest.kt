/*
 * Tests the paged marketplace order list and the own-order limits against
 * FakeMarketplaceRepository. OrdersViewModelImpl loads pages through GetOrders, and each query is
 * recorded as "myOrders type limit offset sort", so the tests assert on the exact requests. Work
 * is queued on a StandardTestDispatcher, so after each step that starts loading, the test calls
 * advanceUntilIdle before it checks state. Repository events are emitted through GetEventsFlow and
 * change the already-loaded list.
 */
package com.quasavio.ee.shared.us_token.presentation.marketplace.common

import com.quasavio.ee.shared.core.domain.message.InAppMessageManager
import com.quasavio.ee.shared.us_token.FakeMarketplaceRepository
import com.quasavio.ee.shared.us_token.data.mapper.toMarketplaceOrderType
import com.quasavio.ee.shared.us_token.domain.model.marketplace.MarketplaceOrderType
import com.quasavio.ee.shared.us_token.domain.model.marketplace.MarketplaceOrderType.BUY
import com.quasavio.ee.shared.us_token.domain.model.marketplace.MarketplaceOrderType.SELL
import com.quasavio.ee.shared.us_token.domain.model.marketplace.OnOrderCreated
import com.quasavio.ee.shared.us_token.domain.model.marketplace.OnOrderDeleted
import com.quasavio.ee.shared.us_token.domain.model.marketplace.OnOrderUpdated
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.GetCreateOrderSettings
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.GetEventsFlow
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.GetOrders
import com.quasavio.ee.shared.us_token.order
import com.quasavio.ee.shared.us_token.quietLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.advanceUntilIdle
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class MarketplaceOrdersTest {
    // Queued, not eager: OrdersViewModelImpl's init would otherwise map orders before its later
    // onClick field is set.
    private val dispatcher = StandardTestDispatcher()
    /**
     * Orders 1 to 25, all SELL with amount 10, so pages of 10 return 10, 10 and then a short page
     * of 5.
     */
    private val repo = FakeMarketplaceRepository((1L..25L).map { order(it) })

    @Before
    fun setUp() = Dispatchers.setMain(dispatcher)

    @After
    fun tearDown() = Dispatchers.resetMain()

    /**
     * advanceUntilIdle runs the queued init work, so the first page has loaded before the caller
     * asserts.
     */
    private fun TestScope.ordersViewModel(myOrders: Boolean?, type: MarketplaceOrderType?) =
        OrdersViewModelImpl(
            myOrders, type, null, GetOrders(repo), GetEventsFlow(repo),
            InAppMessageManager(CoroutineScope(dispatcher), quietLog), quietLog,
        ).also { advanceUntilIdle() }

    private val OrdersViewModelImpl.ids get() = stateFlow.value.orders.map { it.id }

    @Test
    fun `order queries keep the filters, BUY sorted descending, SELL ascending, none without a type`() = runTest(dispatcher) {
        ordersViewModel(null, BUY)
        ordersViewModel(null, SELL)
        ordersViewModel(true, null)
        // The page size is 10 and the first offset is 0. BUY sorts DESC, SELL sorts ASC, and a
        // query without a type sends no sort.
        assertEquals(listOf("null BUY 10 0 DESC", "null SELL 10 0 ASC", "true null 10 0 null"), repo.queries)
        // Type mapping from the numeric form: 0 is BUY, and 1 and 7 are both SELL.
        assertEquals(listOf(BUY, SELL, SELL), listOf(0, 1, 7).map { it.toMarketplaceOrderType() })
    }

    @Test
    fun `at most one own buy and one own sell order may exist`() {
        // settings() reads repo.myOrders on each call, so changing it between calls changes the
        // answer.
        val settings = GetCreateOrderSettings(repo)
        assertTrue(settings().buyOrderAllowed && settings().sellOrderAllowed)
        repo.myOrders = listOf(order(1, BUY))
        assertFalse(settings().buyOrderAllowed)
        assertTrue(settings().sellOrderAllowed)
        repo.myOrders = listOf(order(1, BUY), order(2, SELL))
        assertFalse(settings().newOrderAllowed)
    }

    @Test
    fun `pages load near the list end and stop after a short page`() = runTest(dispatcher) {
        val vm = ordersViewModel(null, SELL)
        assertEquals((1L..10L).toList(), vm.ids)
        // With 10 orders loaded, showing index 7 loads nothing, since the query count stays at 1,
        // while index 8 below starts the next page.
        vm.onOrderDisplayed(7)
        assertEquals(1, repo.queries.size)
        vm.onOrderDisplayed(8)
        advanceUntilIdle()
        // With 20 loaded, index 18 fetches offset 20, which returns only 5 orders.
        vm.onOrderDisplayed(18)
        advanceUntilIdle()
        assertEquals((1L..25L).toList(), vm.ids)
        vm.onOrderDisplayed(25)
        advanceUntilIdle()
        // After the short page, no further query is made and no skeleton placeholders remain.
        assertEquals(3, repo.queries.size)
        assertTrue(vm.stateFlow.value.skeletons.isEmpty())
    }

    @Test
    fun `order events update, remove, or reload the list`() = runTest(dispatcher) {
        val vm = ordersViewModel(null, SELL)
        repo.events.emit(OnOrderUpdated(order(3, amount = 1f)))
        advanceUntilIdle()
        // Order 3 sits at index 2, and its shown amount follows the updated order's 1f.
        assertEquals("1", vm.stateFlow.value.orders[2].tokensAmount)
        repo.events.emit(OnOrderDeleted(3))
        advanceUntilIdle()
        assertFalse(3L in vm.ids)
        repo.events.emit(OnOrderCreated(order(99)))
        advanceUntilIdle()
        // A created event reloads from offset 0 rather than inserting order 99, so the list is the
        // first page again; order 3 returns because the repository still holds it.
        assertEquals((1L..10L).toList(), vm.ids)
        assertEquals("null SELL 10 0 ASC", repo.queries.last())
    }
}

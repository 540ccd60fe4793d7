/*
 * Keeps marketplace orders for the app by calling a remote API, holding an in-memory map of orders
 * by id plus a list of the user's own order ids, and storing two onboarding flags in Settings.
 * Each API call is wrapped in runSuspendCatching, so errors come back as a failed Result. On
 * success, create, update and delete change the caches and then emit an event on a shared flow. A
 * coroutine launched at construction listens to socket events and applies pushed order updates to
 * the same caches. getOrder reads only the cache, so it succeeds only for orders already loaded or
 * returned by getOrders, createOrder or updateOrder.
 */
package com.quasavio.ee.shared.us_token.data.repository

import co.touchlab.kermit.Logger
import com.russhwolf.settings.Settings
import com.quasavio.ee.shared.core.data.ManagedException
import com.quasavio.ee.shared.core.data.getApiResLog
import com.quasavio.ee.shared.core.data.mapper.toApiValue
import com.quasavio.ee.shared.core.data.model.Order
import com.quasavio.ee.shared.core.data.ws.SocketEventName
import com.quasavio.ee.shared.core.data.ws.SocketEventsManager
import com.quasavio.ee.shared.core.domain.model.SecurityToken
import com.quasavio.ee.shared.core.domain.model.toSecurityTokenParam
import com.quasavio.ee.shared.core.domain.model.typeName
import com.quasavio.ee.shared.us_token.data.api.MarketplaceApi
import com.quasavio.ee.shared.us_token.data.api.dto.MarketplaceCreateChatBodyDTO
import com.quasavio.ee.shared.us_token.data.api.dto.MarketplaceOrderUpdatedDTO
import com.quasavio.ee.shared.us_token.data.mapper.toChat
import com.quasavio.ee.shared.us_token.data.mapper.toOrderBodyDTO
import com.quasavio.ee.shared.us_token.data.mapper.toOrderContact
import com.quasavio.ee.shared.us_token.data.mapper.toOrder
import com.quasavio.ee.shared.us_token.data.mapper.toApiValue
import com.quasavio.ee.shared.us_token.domain.model.marketplace.Chat
import com.quasavio.ee.shared.us_token.domain.model.marketplace.MarketplaceEvent
import com.quasavio.ee.shared.us_token.domain.model.marketplace.MarketplaceOrder
import com.quasavio.ee.shared.us_token.domain.model.marketplace.MarketplaceOrderType
import com.quasavio.ee.shared.us_token.domain.model.marketplace.OnOrderCreated
import com.quasavio.ee.shared.us_token.domain.model.marketplace.OnOrderDeleted
import com.quasavio.ee.shared.us_token.domain.model.marketplace.OnOrderUpdated
import com.quasavio.ee.shared.us_token.domain.model.marketplace.OrderContact
import com.quasavio.ee.shared.us_token.domain.repository.MarketplaceRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import java.util.concurrent.CancellationException

internal class MarketplaceRepositoryImpl(
    private val api: MarketplaceApi,
    private val coroutineScope: CoroutineScope,
    private val socketEvents: SocketEventsManager,
    private val settings: Settings,
    private val json: Json,
    private val log: Logger
) : MarketplaceRepository {

    /**
     * Seeded from Settings once at construction; only finishOnboarding changes it afterwards, so a
     * flag written to Settings elsewhere is not seen here.
     */
    private val _onboardingDone = MutableStateFlow(isOnboardingDone())
    /**
     * Always replaced with a freshly built map rather than mutated in place, so each change gives
     * a new value that StateFlow collectors are notified of.
     */
    private val _ordersCache = MutableStateFlow<Map<Long, MarketplaceOrder>>(mapOf())
    /**
     * Holds ids in the order of the last my-orders fetch, with newly created ids appended at the
     * end.
     */
    private val _myOrders = MutableStateFlow<List<Long>>(listOf())
    /**
     * Created with no replay or buffer, so collectors only get events emitted after they
     * subscribe, and emit waits until every current subscriber has taken the event.
     */
    private val _eventsFlow = MutableSharedFlow<MarketplaceEvent>()

    private companion object {
        const val ONBOARDING_KEY = "ustoken.marketplace.onboarding"
        const val HOW_IT_WORKS_ONBOARDING_KEY = "ustoken.marketplace.how_it_works_onboarding"
    }

    init {
        // Collection runs until the socket flow ends or the scope is cancelled, so it is launched
        // here and does not block construction.
        coroutineScope.launch { listenSocketEvents() }
    }

    /**
     * Carries only the create, update and delete results of this class's own API calls; socket
     * pushes change the caches without emitting here.
     */
    override fun eventsFlow(): Flow<MarketplaceEvent> = _eventsFlow

    override fun isOnboardingDone(): Boolean {
        // A key that was never written counts as not done.
        return settings.getBooleanOrNull(ONBOARDING_KEY) ?: false
    }

    override fun isOnboardingDoneFlow(): Flow<Boolean> = _onboardingDone

    override fun finishOnboarding() {
        log.i { "Finish onboarding" }
        settings.putBoolean(ONBOARDING_KEY, true)
        _onboardingDone.value = true
    }

    override fun isHowItWorksOnboardingDone(): Boolean {
        return settings.getBooleanOrNull(HOW_IT_WORKS_ONBOARDING_KEY) ?: false
    }

    override fun finishHowItWorksOnboarding() {
        log.i { "Finish HowItWorks onboarding." }
        // No flow backs this flag, so callers must call isHowItWorksOnboardingDone again to see
        // the change.
        settings.putBoolean(HOW_IT_WORKS_ONBOARDING_KEY, true)
    }

    override fun getCachedMyOrders(): List<MarketplaceOrder> {
        log.i { "Get cached my orders" }
        // Ids with no cache entry are dropped. For example, if the ids are [3, 7] and only 7 is
        // cached, the result holds just order 7.
        val data = _myOrders.value.mapNotNull { _ordersCache.value[it] }
        log.i { "Found ${data.size} orders" }
        return data
    }

    override suspend fun getOrders(
        isMyOrders: Boolean?,
        type: MarketplaceOrderType?,
        limit: Int,
        offset: Int,
        order: Order?
    ): Result<List<MarketplaceOrder>> {
        // A false value becomes null, so the API gets the my-orders filter only when it is true.
        val myOrders = if (isMyOrders == true) true else null
        // The first page of any query that is not for my orders clears the whole cache, including
        // entries for the user's own orders. Later pages add to the cache.
        if (isMyOrders != true && offset == 0) {
            _ordersCache.value = mapOf()
        }
        val logMessageBuilder = StringBuilder("Get orders.")
        logMessageBuilder.append(" Type: $type.")
        logMessageBuilder.append(" MyOrders: $myOrders.")
        logMessageBuilder.append(" Limit: $limit.")
        logMessageBuilder.append(" Offset: $offset.")
        if (order != null) {
            logMessageBuilder.append(" Order: $order.")
        }
        log.i { logMessageBuilder.toString() }
        // A response with null orders counts as success with an empty list.
        val result = runSuspendCatching {
            api.getOrders(
                type = type?.toApiValue(),
                myOrders = myOrders,
                limit = limit,
                offset = offset,
                order = order?.toApiValue(),
            ).orders?.map { it.toOrder() } ?: listOf()
        }
        result.onSuccess { items ->
            log.i { "Get orders succeeded. Count: ${items.size}" }
            cacheOrders(items)
            if (isMyOrders == true) {
                // The ids are replaced by this page alone, even when offset is above zero, so
                // loading a second page drops the first page's ids.
                _myOrders.update { items.map { it.id } }
            }
        }
        result.onFailure { error ->
            log.e { "Get orders failed: ${error.getApiResLog()}" }
        }
        return result
    }

    override suspend fun getOrder(id: Long): Result<MarketplaceOrder> {
        // This method makes no network call. A cache miss fails with a plain Throwable instead of
        // a ManagedException.
        val cache = _ordersCache.value[id]
        if (cache != null) {
            return Result.success(cache)
        }
        return Result.failure(Throwable("Cannot find order with id $id"))
    }

    override suspend fun createOrder(order: MarketplaceOrder): Result<MarketplaceOrder> {
        log.i { "Create order. Type: ${order.type}. UnitPrice: ${order.unitPrice}. Amount: ${order.tokensAmount}" }
        val result = runSuspendCatching {
            api.createOrder(order.toOrderBodyDTO()).toOrder()
        }
        result.onSuccess { item ->
            log.i { "Create order succeeded" }
            cacheOrders(listOf(item))
            // Added to the user's own ids so getCachedMyOrders includes the new order without
            // another fetch.
            _myOrders.update { it + item.id }
            // onSuccess is inline, so the suspending emit runs inside this suspend function.
            _eventsFlow.emit(OnOrderCreated(item))
        }
        result.onFailure { error ->
            log.e { "Create order failed: ${error.getApiResLog()}" }
        }
        return result
    }

    override suspend fun updateOrder(order: MarketplaceOrder): Result<MarketplaceOrder> {
        log.i { "Update order. Id: ${order.id}. Type: ${order.type}. UnitPrice: ${order.unitPrice}. Amount: ${order.tokensAmount}" }
        val result = runSuspendCatching {
            api.updateOrder(
                id = order.id,
                body = order.toOrderBodyDTO()
            ).toOrder().copy(isUpdated = true)
        }
        result.onSuccess { item ->
            log.i { "Update order succeeded" }
            cacheOrders(listOf(item))
            _eventsFlow.emit(OnOrderUpdated(item))
        }
        result.onFailure { error ->
            log.e { "Update order failed: ${error.getApiResLog()}" }
        }
        return result
    }

    override suspend fun deleteOrder(id: Long): Result<Unit> {
        log.i { "Delete order. Id: $id" }
        val result = runSuspendCatching {
            api.deleteOrder(id)
            Unit
        }
        result.onSuccess {
            log.i { "Delete order succeeded" }
            // Only the id list changes here; the cache entry stays, so getOrder still returns the
            // deleted order until the cache is cleared.
            _myOrders.update { it - id }
            _eventsFlow.emit(OnOrderDeleted(id))
        }
        result.onFailure { error ->
            log.e { "Delete order failed: ${error.getApiResLog()}" }
        }
        return result
    }

    override suspend fun createChat(orderId: Long): Result<Chat> {
        log.i { "Create chat. OrderId: $orderId" }
        val result = runSuspendCatching {
            val response = api.createChat(
                body = MarketplaceCreateChatBodyDTO(
                    orderId = orderId
                )
            )
            response.chat.toChat()
        }
        result.onSuccess { item ->
            log.i { "Create chat succeeded. Cid: ${item.id}" }
        }
        result.onFailure { error ->
            log.e { "Create chat failed: ${error.getApiResLog()}" }
        }
        return result
    }

    override suspend fun getOrderContacts(orderId: Long, token: SecurityToken?): Result<List<OrderContact>> {
        log.i { "Get order contacts. OrderId: $orderId. Token: ${token?.typeName()}." }
        val result = runSuspendCatching {
            val response = api.orderContacts(
                orderId = orderId,
                securityToken = token?.toSecurityTokenParam(),
            )
            // Contacts that map to null are dropped, and a null list gives an empty result.
            response.contacts?.mapNotNull { it.toOrderContact() } ?: listOf()
        }
        result.onSuccess { items ->
            log.i { "Get order contacts succeeded. ${items.size} items." }
        }
        result.onFailure { error ->
            log.e { "Get order contacts failed: ${error.getApiResLog()}" }
        }
        return result
    }

    // Wraps the block's value in a Result; cancellation is rethrown, other errors are transformed.
    private inline fun <T> runSuspendCatching(block: () -> T): Result<T> {
        // Because the function is inline, the block may call suspend functions. Cancellation is
        // rethrown so the coroutine still stops instead of receiving a failed Result.
        return try {
            Result.success(block())
        } catch (e: Throwable) {
            if (e is CancellationException) {
                throw e
            }
            Result.failure(ManagedException.transform(e))
        }
    }

    private fun cacheOrders(orders: List<MarketplaceOrder>) {
        // update may run the lambda more than once when values race, so it copies the current map
        // each time. An order whose id is already cached is overwritten.
        _ordersCache.update {
            val data = it.toMutableMap()
            for (order in orders) {
                data[order.id] = order
            }
            return@update data
        }
    }

    /**
     * Only tokensAmount changes. An id that is not cached leaves the map's contents as they were.
     */
    private fun updateCachedOrderAmount(orderId: Long, amount: Float) {
        _ordersCache.update {
            val data = it.toMutableMap()
            val item = data[orderId]
            if (item != null) {
                data[orderId] = item.copy(tokensAmount = amount)
            }
            return@update data
        }
    }

    private fun deleteCachedOrder(orderId: Long) {
        _ordersCache.update {
            val data = it.toMutableMap()
            data.remove(orderId)
            return@update data
        }
    }

    private suspend fun listenSocketEvents() {
        // Only the order-updated event is handled. Events with null data, or data that fails to
        // parse, are skipped without stopping collection.
        socketEvents.events.collect {
            when (it.name) {
                SocketEventName.UsTokenMarketplaceOrderUpdated -> {
                    val data = it.data
                    if (data != null) {
                        val dto = parse<MarketplaceOrderUpdatedDTO>(data)
                        if (dto != null) {
                            processOrderUpdatedSocketEvent(dto)
                        }
                    }
                }

                else -> {}
            }
        }
    }

    private fun processOrderUpdatedSocketEvent(data: MarketplaceOrderUpdatedDTO) {
        val logMessageBuilder = StringBuilder("Processing OrderUpdated socket event.")
        logMessageBuilder.append(" OrderId: ${data.orderId}.")
        logMessageBuilder.append(" Op: ${data.operation}.")
        logMessageBuilder.append(" Amount: ${data.fields?.amount}.")
        log.i { logMessageBuilder.toString() }

        // Operation names other than "update" and "delete" are ignored. An "update" with no fields
        // or no amount sets the cached amount to 0f.
        when (data.operation) {
            "update" -> {
                updateCachedOrderAmount(
                    orderId = data.orderId,
                    amount = data.fields?.amount ?: 0f
                )
            }

            "delete" -> {
                // Unlike deleteOrder, a pushed delete removes the order from both the id list and
                // the cache, so a later getOrder for it fails.
                _myOrders.update {
                    it - data.orderId
                }
                deleteCachedOrder(
                    orderId = data.orderId
                )
            }
        }
    }

    private inline fun <reified T : Any> parse(jsonData: String): T? {
        // reified lets decodeFromString know the target type at runtime. Any decode error is
        // logged and turned into null for the caller.
        val result = runCatching { json.decodeFromString<T>(jsonData) }
        result.onFailure { e ->
            log.e { "Error caught while parsing socket event: ${e.message}" }
        }
        return result.getOrNull()
    }
}

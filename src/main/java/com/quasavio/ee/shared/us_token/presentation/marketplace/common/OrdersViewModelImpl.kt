/*
 * Drives a paged marketplace order list. Orders are loaded in pages of ORDERS_LIMIT into one UI
 * state flow, and live marketplace events keep that list current. Construction starts the first
 * page load and subscribes to the event flow in the view-model scope. The UI calls
 * onOrderDisplayed as rows appear, which fetches the next page near the end of the list, and
 * onRefresh to restart from offset zero. refresh and loadMoreContent share currentOffset,
 * canLoadMorePages and loadOrdersJob, and a new load is skipped while the previous job is still
 * active.
 */
package com.quasavio.ee.shared.us_token.presentation.marketplace.common

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.core.domain.message.InAppMessage
import com.quasavio.ee.shared.core.domain.message.InAppMessageManager
import com.quasavio.ee.shared.core.presentation.errors.toDisplayMessage
import com.quasavio.ee.shared.core.util.formatPrice
import com.quasavio.ee.shared.core.util.uiTextResource
import com.quasavio.ee.shared.core.util.flow.cStateFlow
import com.quasavio.ee.shared.us_token.domain.model.marketplace.MarketplaceEvent
import com.quasavio.ee.shared.us_token.domain.model.marketplace.MarketplaceOrder
import com.quasavio.ee.shared.us_token.domain.model.marketplace.MarketplaceOrderType
import com.quasavio.ee.shared.us_token.domain.model.marketplace.NoOp
import com.quasavio.ee.shared.us_token.domain.model.marketplace.OnOrderCreated
import com.quasavio.ee.shared.us_token.domain.model.marketplace.OnOrderDeleted
import com.quasavio.ee.shared.us_token.domain.model.marketplace.OnOrderUpdated
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.GetEventsFlow
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.GetOrders
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update

class OrdersViewModelImpl(private val myOrders: Boolean?,
                          private val type: MarketplaceOrderType?,
                          skeletonsCount: Int?,
                          private val getOrders: GetOrders,
                          private val getEventsFlow: GetEventsFlow,
                          private val inAppMessageManager: InAppMessageManager,
                          private val log: Logger,
) : OrdersViewModel() {

    /**
     * The state carries method references, so the UI can call back into this instance through the
     * state alone.
     */
    private val mStateFlow  = MutableStateFlow<OrdersUiState>(OrdersUiState(onOrderDisplayed = ::onOrderDisplayed, onRefresh = ::refresh))
    override val stateFlow = mStateFlow.cStateFlow()
    private var loadOrdersJob: Job? = null
    /**
     * Placeholder ids shown while loading. A null count falls back to ORDERS_LIMIT, giving ten ids
     * from "skeleton_0" to "skeleton_9".
     */
    private val skeletons by lazy { List(skeletonsCount ?: ORDERS_LIMIT) { "skeleton_$it" } }
    private var currentOffset = 0
    /**
     * Becomes false once a page returns fewer than ORDERS_LIMIT orders, which blocks further page
     * loads until refresh resets it.
     */
    private var canLoadMorePages = true

    init {
        scope.launch {
            loadMoreContent()
        }
        getEventsFlow()
            .onEach(::onEvent)
            .launchIn(scope)
    }

    private val onClick = {}

    private fun onEvent(event: MarketplaceEvent){
        // A created order triggers a full reload from the first page, while updates and deletions
        // patch the current list by id.
        when(event){
            is NoOp -> Unit
            is OnOrderCreated -> refresh()
            is OnOrderUpdated -> updateStateOrder(event.order)
            is OnOrderDeleted -> deleteStateOrder(event.orderId)
        }
    }

    fun refresh() {
        log.i("Refresh")
        // Cancelling first lets the guard in loadMoreContent pass, so the reload starts at once
        // even if a page load was in flight.
        loadOrdersJob?.cancel()
        currentOffset = 0
        canLoadMorePages = true
        loadMoreContent()
    }

    /**
     * Loads more content if the items at the end of list is reached
     */
    fun onOrderDisplayed(id: Long) {
        val orders = stateFlow.value.orders
        val index = orders.indexOfLast { it.id == id }
            .takeIf { it >= 0 }
        // With ten orders and PREFETCH_DISTANCE 3, displaying index 7, 8 or 9 requests the next
        // page. An unknown id gives null and loads nothing.
        if (index != null && index >= orders.size - PREFETCH_DISTANCE)
            loadMoreContent()
    }

    private fun loadMoreContent() {
        // Returns without loading while a job is active or after a short page has marked the end
        // of the data.
        if (loadOrdersJob?.isActive == true || !canLoadMorePages) return
        loadOrdersJob = scope.launch {
            log.i("Load orders")
            updateLoading(true)
            getOrders(myOrders, type, ORDERS_LIMIT, currentOffset)
                .onSuccess { data ->
                    log.i("Load orders succeeded")
                    mStateFlow.update {
                        val newData = data.map { it.toUiModel() }
                        // A non-zero offset appends the new page to the existing list, while
                        // offset zero (first load or refresh) replaces it. distinctBy drops orders
                        // repeated across pages and keeps the earlier copy.
                        val uniqueData = (if (currentOffset != 0) it.orders + newData else newData)
                            .distinctBy { it.data.id }
                        // A full page of ten means more orders may exist. The offset advances by
                        // the page size even when duplicates were dropped.
                        canLoadMorePages = data.size >= ORDERS_LIMIT
                        currentOffset += ORDERS_LIMIT
                        it.copy(
                            orders = uniqueData
                        )
                    }
                }
                .onFailure { error ->
                    log.e("Load orders failed. Error: ${error.message}")
                    // Uses a default resource text when the error has no display message, then
                    // shows it as a snackbar.
                    error.toDisplayMessage()
                        .let { it ?: uiTextResource("forus_default_alert_message") }
                        .run { inAppMessageManager.pushMessage(InAppMessage.SnackBar(this)) }

                }
            // Runs after both success and failure, so the skeletons are cleared either way.
            updateLoading(false)
        }
    }
    private fun updateStateOrder(order: MarketplaceOrder) {
        mStateFlow.update { state ->
            state.copy(orders = state.orders.map {
                // Only an order already in the list is replaced, so an update for an unloaded
                // order changes nothing.
                if (order.id == it.id) order.toUiModel() else it
            })
        }
    }
    private fun deleteStateOrder(orderId: Long) {
        mStateFlow.update { state ->
            state.copy(orders = state.orders.filter { it.id != orderId })
        }
    }

    private fun updateLoading(value: Boolean) {
        mStateFlow.update { state ->
            state.copy(skeletons = if (value) skeletons else emptyList())
        }
    }

    private fun MarketplaceOrder.toUiModel(): MarketplaceOrderUiState {
        // An any-amount order shows the infinity sign, otherwise the amount is truncated to an
        // integer. The price has two decimals, followed by the currency symbol, or the code when
        // the symbol is null.
        return MarketplaceOrderUiState(
            tokensAmount = if (isAnyAmount) "\u221E" else tokensAmount.toInt().toString(),
            unitPrice = "${unitPrice.formatPrice(2, false)}${currency.symbol ?: currency.code}",
            editable = isMine,
            onClick = onClick,
            onEditClick = onClick,
            onDeleteClick = onClick,
            data = this
        )
    }

    companion object {
        const val ORDERS_LIMIT = 10
        const val PREFETCH_DISTANCE = 3
    }
}

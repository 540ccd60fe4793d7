/*
 * Builds the state of a marketplace screen that lists the user's own orders: it shows the user's
 * token balance, wraps each order from a child orders view model with edit and delete actions, and
 * enables the place-order button from settings. Token details and the child orders state are
 * collected into one state flow, and navigation goes out as one-shot events through a buffered
 * channel. Deleting asks for confirmation through an alert held in the state, then runs one delete
 * job at a time, shows a snack bar on success and refreshes the list. Clearing this view model
 * also clears the child orders view model.
 */
package com.quasavio.ee.shared.us_token.presentation.marketplace.my_orders

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.core.domain.errors.ErrorManager
import com.quasavio.ee.shared.core.domain.message.InAppMessage
import com.quasavio.ee.shared.core.domain.message.InAppMessageManager
import com.quasavio.ee.shared.core.presentation.alert.AlertUiState
import com.quasavio.ee.shared.core.util.formatPrice
import com.quasavio.ee.shared.core.util.uiTextResource
import com.quasavio.ee.shared.core.util.flow.CommonFlow
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow
import com.quasavio.ee.shared.core.util.flow.cFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow
import com.quasavio.ee.shared.us_token.domain.model.marketplace.MarketplaceOrder
import com.quasavio.ee.shared.us_token.domain.model.marketplace.MarketplaceOrderType
import com.quasavio.ee.shared.us_token.domain.use_case.GetUsTokensDetailsFlow
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.DeleteOrder
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.GetCreateOrderSettings
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.IsHowItWorksOnboardingDone
import com.quasavio.ee.shared.us_token.presentation.marketplace.common.MarketplaceActionButtonUiState
import com.quasavio.ee.shared.us_token.presentation.marketplace.common.OrdersUiState
import com.quasavio.ee.shared.us_token.presentation.marketplace.common.OrdersViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update

/**
 * The orders view model factory is called once, during construction, and the instance it returns
 * is used for the whole lifetime of this view model.
 */
internal class MarketplaceMyOrdersViewModelImpl(
    getUsTokenDetailsFlow: GetUsTokensDetailsFlow,
    ordersViewModelFactory: (Boolean, MarketplaceOrderType?, Int) -> OrdersViewModel,
    private val isHowItWorksOnboardingDone: IsHowItWorksOnboardingDone,
    private val deleteOrder: DeleteOrder,
    private val getCreateOrderSettings: GetCreateOrderSettings,
    private val inAppMessageManager: InAppMessageManager,
    private val errorManager: ErrorManager,
    private val log: Logger,
) : MarketplaceMyOrdersViewModel() {

    /**
     * Holds the most recent delete coroutine so that a second delete alert is not shown while a
     * delete is still running.
     */
    private var deleteOrderJob: Job? = null

    /**
     * The button starts disabled until the first orders state arrives. The UI calls back into this
     * class through the function references stored in the state.
     */
    private val mStateFlow: MutableStateFlow<MarketplaceMyOrdersUiState> = MutableStateFlow(
        MarketplaceMyOrdersUiState(
            actionButton = MarketplaceActionButtonUiState(
                title = "marketplace_place_order_button".uiTextResource(),
                enabled = false,
                onClick = ::onPlaceOrderClick,
            ),
            onOrderAppeared = ::onOrderAppeared,
            onListRefresh = ::onListRefresh,
        )
    )

    /**
     * receiveAsFlow hands each event to only one collector, and only once, so navigation events
     * are not replayed.
     */
    private val eventChannel: Channel<MarketplaceMyOrdersUiEvent> = Channel(Channel.BUFFERED)

    override val stateFlow: CommonStateFlow<MarketplaceMyOrdersUiState> = mStateFlow.cStateFlow()
    override val eventFlow: CommonFlow<MarketplaceMyOrdersUiEvent> = eventChannel.receiveAsFlow().cFlow()

    /**
     * Settings are read once here, so the order limit is fixed for the lifetime of this instance.
     */
    val ordersViewModel: OrdersViewModel = ordersViewModelFactory(
        true,
        null,
        getCreateOrderSettings().maxAllowedOrders
    )

    init {
        // launchIn does not suspend, so this outer coroutine starts both collectors in scope and
        // then finishes at once.
        scope.launch {
            // Null details are dropped, and a value equal to the previous one does not trigger a
            // new balance update.
            getUsTokenDetailsFlow()
                .distinctUntilChanged()
                .filterNotNull()
                .onEach { details -> updateBalance(details.totalAmount) }
                .launchIn(scope)

            ordersViewModel.stateFlow
                .onEach { state -> onOrdersStateChanged(ordersState = state) }
                .launchIn(scope)
        }
    }

    private fun updateBalance(amount: Float) {
        mStateFlow.update { state -> state.copy(balance = amount.formatPrice(2)) }
    }

    private fun onOrdersStateChanged(ordersState: OrdersUiState) {
        // Orders are rebuilt on every child emission, so each edit and delete callback captures
        // the data of its own current order.
        mStateFlow.update { state ->
            state.copy(
                actionButton = state.actionButton.copy(enabled = ordersState.getActionButtonEnabled()),
                orders = ordersState.orders.map { orderState ->
                    orderState.copy(
                        editable = true,
                        onEditClick = { onEditOrderClick(orderState.data) },
                        onDeleteClick = { onDeleteOrderClick(orderState.data) },
                    )
                },
                skeletons = ordersState.skeletons,
            )
        }
    }

    private fun OrdersUiState.getActionButtonEnabled(): Boolean {
        // Skeletons stand for rows that are still loading. For example, 3 skeletons disable the
        // button whatever the settings allow.
        val loading = skeletons.isNotEmpty()

        return if (loading) {
            false
        } else {
            // Settings are read on every orders emission, so a change takes effect at the next
            // emission.
            getCreateOrderSettings().newOrderAllowed
        }
    }

    private fun onListRefresh() {
        log.i("onRefresh")
        // Reads the child's current state and calls its refresh callback, rather than keeping a
        // separate reference to it.
        ordersViewModel.stateFlow.value.onRefresh()
    }

    private fun onOrderAppeared(order: Long) {
        ordersViewModel.stateFlow.value.onOrderDisplayed(order)
    }

    private fun onPlaceOrderClick() {
        if (isHowItWorksOnboardingDone()) {
            sendEvent(MarketplaceMyOrdersUiEvent.OnNavigateToCreateOrder)
        } else {
            sendEvent(MarketplaceMyOrdersUiEvent.OnNavigateToWelcome)
        }
    }

    private fun onEditOrderClick(order: MarketplaceOrder) {
        sendEvent(MarketplaceMyOrdersUiEvent.OnNavigateToEditOrder(id = order.id))
    }

    private fun onDeleteOrderClick(order: MarketplaceOrder) {
        val activeJob = deleteOrderJob

        // Returns without showing an alert while a previous delete is still running.
        if (activeJob?.isActive == true) return
        log.i("Show delete order alert. Id: ${order.id}")

        val alertState = AlertUiState(
            imageKey = "img_oops",
            title = "marketplace_delete_order_title".uiTextResource(),
            message = "marketplace_delete_order_description".uiTextResource(),
            primaryButtonText = "yes".uiTextResource(),
            secondaryButtonText = "no".uiTextResource(),
            onPrimaryClicked = { onDeleteOrderClick(orderId = order.id) },
            onSecondaryClicked = ::closeAlert,
            onDismissRequested = ::closeAlert,
        )
        // The alert appears only because the state carries it; closeAlert removes it again by
        // setting it to null.
        mStateFlow.update { it.copy(alertState = alertState) }
    }

    private fun onDeleteOrderClick(orderId: Long) {
        // The alert is removed before the job starts, so the confirm button cannot be pressed a
        // second time for the same order.
        closeAlert()

        // The job is stored before it finishes, which lets the guard in the alert overload see it
        // while the delete runs.
        deleteOrderJob = scope.launch {
            log.i("Delete order. Id: $orderId")

            deleteOrder(id = orderId)
                .onSuccess {
                    log.i("Delete order succeeded")

                    inAppMessageManager.pushMessage(
                        InAppMessage.SnackBar(
                            message = "marketplace_delete_order_success".uiTextResource()
                        )
                    )

                    // The list is refreshed only after a successful delete. A failure is passed to
                    // the error manager and leaves the list as it is.
                    onListRefresh()
                }
                .onFailure { error ->
                    log.e("Delete order failed. Error: ${error.message}")
                    errorManager.pushError(error)
                }
        }
    }

    private fun closeAlert() {
        mStateFlow.update { state ->
            log.i("Close alert")
            state.copy(alertState = null)
        }
    }

    private fun sendEvent(event: MarketplaceMyOrdersUiEvent) {
        // Sending happens in a coroutine because send suspends when the buffer is full, and the
        // click handlers must not block.
        scope.launch {
            log.i("Send $event event")
            eventChannel.send(event)
        }
    }

    override fun onCleared() {
        // The child is cleared first because this class created and owns it.
        ordersViewModel.clear()
        super.onCleared()
    }
}

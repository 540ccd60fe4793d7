/*
 * Drives the marketplace home screen by merging marketplace details, the buy and sell order lists
 * from two orders view models, and the unread marketplace chat count into one MutableStateFlow of
 * MarketplaceHomeUiState. One-off navigation goes out through a buffered channel exposed as
 * eventFlow. Order rows are rewrapped so a tap opens an order sheet, or edits or deletes the
 * order. The sheet's contacts button may pass through a captcha before contacts are fetched and
 * the SMS composer is requested. Delete and contact requests run as tracked jobs in the inherited
 * scope, so a repeat tap is ignored while one is still running.
 */
package com.quasavio.ee.shared.us_token.presentation.marketplace.home

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.chat.domain.model.ChatType
import com.quasavio.ee.shared.chat.domain.service.ChatService
import com.quasavio.ee.shared.core.domain.errors.ErrorManager
import com.quasavio.ee.shared.core.domain.message.InAppMessage
import com.quasavio.ee.shared.core.domain.message.InAppMessageManager
import com.quasavio.ee.shared.core.domain.model.SecurityToken
import com.quasavio.ee.shared.core.domain.model.typeName
import com.quasavio.ee.shared.core.presentation.alert.AlertUiState
import com.quasavio.ee.shared.core.presentation.security.captchaErrorAlertUiState
import com.quasavio.ee.shared.core.presentation.security.CaptchaUiState
import com.quasavio.ee.shared.core.util.formatPrice
import com.quasavio.ee.shared.core.util.uiTextResource
import com.quasavio.ee.shared.core.util.flow.CommonFlow
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow
import com.quasavio.ee.shared.core.util.flow.cFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow
import com.quasavio.ee.shared.us_token.domain.model.marketplace.MarketplaceDetails
import com.quasavio.ee.shared.us_token.domain.model.marketplace.MarketplaceOrder
import com.quasavio.ee.shared.us_token.domain.model.marketplace.MarketplaceOrderType
import com.quasavio.ee.shared.us_token.domain.model.marketplace.PhoneNumber
import com.quasavio.ee.shared.us_token.domain.use_case.GetUsTokenConfig
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.CreateChat
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.DeleteOrder
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.FinishOnboarding
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.GetDetailsFlow
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.GetOrderContacts
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.IsHowItWorksOnboardingDone
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.MarketplaceAnalyticsUseCase
import com.quasavio.ee.shared.us_token.presentation.marketplace.common.MarketplaceActionButtonUiState
import com.quasavio.ee.shared.us_token.presentation.marketplace.common.MarketplaceOrderUiState
import com.quasavio.ee.shared.us_token.presentation.marketplace.common.OrdersUiState
import com.quasavio.ee.shared.us_token.presentation.marketplace.common.OrdersViewModel
import com.quasavio.ee.shared.us_token.presentation.transfer.UsTokenTransferUiState
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The factory is called twice during construction, with isMine and selectedOrderId both null, so
 * both order lists are unfiltered by ownership and start with no selected order.
 */
internal class MarketplaceHomeViewModelImpl(
    getMarketplaceDetailsFlow: GetDetailsFlow,
    getUsTokenConfig: GetUsTokenConfig,
    ordersViewModelFactory: (
        isMine: Boolean?,
        type: MarketplaceOrderType,
        selectedOrderId: Int?
    ) -> OrdersViewModel,
    finishOnboarding: FinishOnboarding,
    private val isHowItWorksOnboardingDone: IsHowItWorksOnboardingDone,
    private val chatService: ChatService,
    private val deleteOrder: DeleteOrder,
    internal val createChat: CreateChat,
    private val getContacts: GetOrderContacts,
    internal val analytics: MarketplaceAnalyticsUseCase,
    private val inAppMessageManager: InAppMessageManager,
    internal val errorManager: ErrorManager,
    internal val log: Logger
) : MarketplaceHomeViewModel() {

    // creating chat
    private var createChatJob: Job? = null

    // delete order
    private var deleteOrderJob: Job? = null
    /**
     * Checked in onOrderContactsClick so that only one contacts request runs at a time.
     */
    private var getContactsJob: Job? = null

    /**
     * Read once when the view model is built, so the transfer minimums and the captcha flag used
     * later all come from this value.
     */
    private val usTokenConfig = getUsTokenConfig()

    /**
     * Built in the property initializer, so the callbacks stored in the initial state already
     * point at this instance's handlers before init runs.
     */
    internal val mStateFlow = MutableStateFlow(makeInitialState())
    /**
     * BUFFERED lets sendEvent queue events while nobody collects, and receiveAsFlow hands each
     * event to only one collector.
     */
    private val eventChannel = Channel<MarketplaceHomeUiEvent>(Channel.BUFFERED)

    /**
     * The BUY list feeds the firstPage fields of the state and the SELL list feeds the secondPage
     * fields.
     */
    private val buyOrdersViewModel = ordersViewModelFactory(null, MarketplaceOrderType.BUY, null)
    private val sellOrdersViewModel = ordersViewModelFactory(null, MarketplaceOrderType.SELL, null)

    override val stateFlow: CommonStateFlow<MarketplaceHomeUiState> = mStateFlow.cStateFlow()
    override val eventFlow: CommonFlow<MarketplaceHomeUiEvent> = eventChannel.receiveAsFlow().cFlow()

    init {
        // finishOnboarding must return before any collector starts, because the four child
        // launches sit after it in the same coroutine. They then run in parallel until the scope
        // is cancelled.
        scope.launch {
            finishOnboarding()

            // watch for marketplace details change
            launch {
                getMarketplaceDetailsFlow().collect { details ->
                    updateDashboard(details = details)
                }
            }

            // watch for buy orders change
            launch {
                buyOrdersViewModel.stateFlow.collect { state ->
                    onFirstPageOrdersStateChanged(ordersState = state)
                }
            }

            // watch for sell orders change
            launch {
                sellOrdersViewModel.stateFlow.collect { state ->
                    onSecondPageOrdersStateChanged(ordersState = state)
                }
            }

            // watch for unread marketplace chat messages
            launch {
                chatService.unreadMessagesCount(ChatType.Marketplace).collect { count ->
                    updateUnreadMessagesCount(count = count)
                }
            }
        }
    }

    /**
     * Starts with the SELL tab active and the Place order button. updateDashboard replaces the
     * button once details arrive.
     */
    private fun makeInitialState(): MarketplaceHomeUiState {
        return MarketplaceHomeUiState(
            tabs = listOf(
                toTabUiState(
                    type = MarketplaceOrderType.BUY,
                    active = false
                ),
                toTabUiState(
                    type = MarketplaceOrderType.SELL,
                    active = true
                )
            ),
            actionButton = MarketplaceActionButtonUiState(
                title = uiTextResource("marketplace_place_order_button"),
                onClick = {
                    onPlaceOrderClick()
                }
            ),
            onBottomSheetDismissed = {
                onBottomSheetDismissed()
            },
            onListRefresh = {
                onListRefresh()
            },
            onOrderAppeared = { id ->
                onOrderAppeared(id = id)
            },
            onMessagesClick = {
                onMessagesClicked()
            }
        )
    }

    /**
     * The onClick lambda captures the tab's own type, so each tab activates itself when clicked.
     */
    private fun toTabUiState(
        type: MarketplaceOrderType,
        active: Boolean
    ): MarketplaceTabUiState {
        return MarketplaceTabUiState(
            type = type,
            title = when (type) {
                MarketplaceOrderType.BUY -> uiTextResource("marketplace_tab_buy")

                MarketplaceOrderType.SELL -> uiTextResource("marketplace_tab_sell")
            },
            active = active,
            onClick = {
                onTabClick(type = type)
            }
        )
    }

    /**
     * Forwards the id to the orders state of the tab that is active at the moment of the call, not
     * to the tab the row came from.
     */
    private fun onOrderAppeared(id: Long) {
        val ordersState = getOrdersState()
        ordersState.onOrderDisplayed(id)
    }

    /**
     * Only the active tab's list is refreshed; the other list is left as it is.
     */
    private fun onListRefresh() {
        log.i { "onRefresh" }
        val ordersState = getOrdersState()
        ordersState.onRefresh()
    }

    private fun onMessagesClicked() {
        log.i { "Messages clicked" }
        sendEvent(MarketplaceHomeUiEvent.OnNavigateToChats)
    }

    /**
     * Marks only the tab whose type matches as active. Clicking the tab that is already active
     * produces an equal list of tabs.
     */
    private fun onTabClick(type: MarketplaceOrderType) {
        mStateFlow.update { state ->
            log.i { "Change active tab. Type: $type" }

            state.copy(
                tabs = state.tabs.map { tab ->
                    tab.copy(
                        active = tab.type == type
                    )
                }
            )
        }
    }

    internal fun onMyOrdersClick() {
        sendEvent(MarketplaceHomeUiEvent.OnNavigateToMyOrders)
    }

    /**
     * Users who have not finished the how-it-works onboarding are sent to the welcome screen first
     * instead of order creation.
     */
    internal fun onPlaceOrderClick() {
        // process next action
        if (isHowItWorksOnboardingDone()) {
            sendEvent(MarketplaceHomeUiEvent.OnNavigateToCreateOrder)
        } else {
            // show how it works screen
            sendEvent(MarketplaceHomeUiEvent.OnNavigateToWelcome)
        }

    }

    /**
     * Builds the bottom sheet for a tapped order. The active tab, the token balance and the
     * currency used by toPrice are read from stateFlow.value rather than from the update lambda's
     * state. Only orderSheetState is replaced in the result.
     */
    private fun onOrderClick(order: MarketplaceOrder) {
        mStateFlow.update { state ->
            log.i { "Show order details. Id: ${order.id}" }

            // get the current active tab
            val activeTab = stateFlow.value.activeTab.type

            // get the current user tokens amount
            val userTokens = stateFlow.value.tokensAmount

            // get the tokens transfer boundaries
            val minimumAmountToTokensBalance =
                usTokenConfig.transferRecipientMinimalAmount

            val minimumAmountFromTokensBalance =
                usTokenConfig.transferSenderMinimalAmount

            // if the order is mine then never show the warning
            val warning = if (order.isMine) {
                null
            } else {
                when (activeTab) {
                    MarketplaceOrderType.BUY -> {
                        if (userTokens < minimumAmountFromTokensBalance) {
                            uiTextResource(
                                "marketplace_order_contacts_button_req",
                                UsTokenTransferUiState.formatRequirementAmount(minimumAmountFromTokensBalance)
                            )
                        } else {
                            null
                        }
                    }

                    MarketplaceOrderType.SELL -> {
                        if (userTokens < minimumAmountToTokensBalance) {
                            uiTextResource(
                                "marketplace_order_contacts_button_req",
                                UsTokenTransferUiState.formatRequirementAmount(minimumAmountToTokensBalance)
                            )
                        } else {
                            null
                        }
                    }
                }
            }

            // Create the order state
            val orderState = if (order.isAnyAmount) {
                MarketplaceOrderSheetState.AnyAmount(
                    type = order.type,
                    isContactsButtonEnabled = !order.isMine && warning == null,
                    contactsButtonRequirement = warning,
                    onContactsClick = {
                        onOrderContactsClick(order = order)
                    },
                    unitPrice = toPrice(order.unitPrice)
                )
            } else {
                MarketplaceOrderSheetState.FixedAmount(
                    type = order.type,
                    isContactsButtonEnabled = !order.isMine && warning == null,
                    contactsButtonRequirement = warning,
                    onContactsClick = {
                        onOrderContactsClick(order = order)
                    },
                    unitPrice = toPrice(order.unitPrice),
                    tokensAmount = order.tokensAmount.toInt().toString(),
                    totalPrice = toPrice(order.unitPrice * order.tokensAmount)
                )
            }

            // create the next state
            state.copy(
                orderSheetState = orderState
            )
        }
    }

    /**
     * Clearing orderSheetState closes the sheet; getOrderContacts clears it the same way after a
     * phone number is found.
     */
    private fun onBottomSheetDismissed() {
        mStateFlow.update { state ->
            state.copy(
                orderSheetState = null
            )
        }
    }

    private fun onEditOrderClick(order: MarketplaceOrder) {
        sendEvent(MarketplaceHomeUiEvent.OnNavigateToEditOrder(orderId = order.id))
    }

    /**
     * Clicking while a delete job is still active does nothing. Otherwise a confirmation alert is
     * shown, and only its primary button reaches the Long overload that actually deletes.
     */
    private fun onDeleteOrderClick(order: MarketplaceOrder) {
        // check if there is a delete job running
        val active = deleteOrderJob?.isActive == true
        if (active) {
            // there is an ongoing delete job
            // user should wait for it.
            return
        }

        // provide user more control by showing the delete order alert
        log.i { "Show delete order alert. Id: ${order.id}" }
        showAlert(
            state = AlertUiState(
                imageKey = "img_oops",
                title = uiTextResource("marketplace_delete_order_title"),
                message = uiTextResource("marketplace_delete_order_description"),
                primaryButtonText = uiTextResource("yes"),
                secondaryButtonText = uiTextResource("no"),
                onPrimaryClicked = {
                    onDeleteOrderClick(orderId = order.id)
                },
                onSecondaryClicked = {
                    closeAlert()
                },
                onDismissRequested = {
                    closeAlert()
                }
            )
        )
    }

    /**
     * Closes the alert before launching the request. The job is stored so the Order overload can
     * refuse new deletes while it runs.
     */
    private fun onDeleteOrderClick(orderId: Long) {
        closeAlert()

        deleteOrderJob = scope.launch {
            log.i { "Delete order. Id: $orderId" }

            // sending the delete order request
            val result = deleteOrder(id = orderId)

            // handle the result
            result.onSuccess {
                log.i { "Delete order succeeded" }
                inAppMessageManager.pushMessage(
                    message = InAppMessage.SnackBar(
                        message = uiTextResource("marketplace_delete_order_success")
                    )
                )
                // Refreshes the list of whichever tab is active when the delete finishes, which
                // may differ from the tab the order was deleted from.
                onListRefresh()
            }

            result.onFailure { error ->
                log.e { "Delete order failed. Error: ${error.message}" }
                // Failures go to the shared error manager; the list is not refreshed in that case.
                errorManager.pushError(error = error)
            }
        }
    }

    private fun showAlert(state: AlertUiState) {
        mStateFlow.update { current ->
            log.i { "Show alert." }

            current.copy(
                alertState = state
            )
        }
    }

    private fun closeAlert() {
        mStateFlow.update { current ->
            log.i { "Close alert." }

            current.copy(
                alertState = null
            )
        }
    }

    /**
     * Three gates are checked in this order: a contacts request already running, a captcha already
     * on screen, and the config flag. Only when none of them applies is the request made, without
     * a token.
     */
    private fun onOrderContactsClick(order: MarketplaceOrder) {
        if (getContactsJob?.isActive == true) {
            // nothing to do
            // wait for the ongoing request to finish.
            return
        }

        // check if existing captcha state
        if (mStateFlow.value.captchaState != null) {
            // there is an ongoing captcha
            return
        }

        // check if there is captcha to solve
        val captchaRequired = usTokenConfig.marketplaceContactsCaptchaRequired
        if (captchaRequired) {
            // display the captcha to the user
            showContactsCaptcha(order = order)
            return
        }

        // get the order contacts
        getOrderContacts(order = order, token = null)
    }

    /**
     * The callbacks capture the order, so a successful or failed captcha continues with the same
     * order that opened it.
     */
    private fun showContactsCaptcha(order: MarketplaceOrder) {
        scope.launch {
            log.i { "Show contacts captcha." }

            val state = CaptchaUiState(
                onValidated = {
                    onContactsCaptchaSucceeded(order = order, token = it)
                },
                onFailed = {
                    onContactsCaptchaFailed(order = order, error = it)
                },
                onCancelled = {
                    hideCaptcha()
                }
            )

            showCaptcha(state = state)
        }
    }

    private fun showCaptcha(state: CaptchaUiState) {
        mStateFlow.update { current ->
            current.copy(
                captchaState = state
            )
        }
    }

    /**
     * Clearing captchaState also reopens the gate in onOrderContactsClick that blocks while a
     * captcha is shown.
     */
    internal fun hideCaptcha() {
        mStateFlow.update { current ->
            log.i { "Hide captcha." }
            current.copy(
                captchaState = null
            )
        }
    }

    /**
     * The raw captcha token is wrapped as SecurityToken.Captcha with no error and passed on, so
     * the contacts request carries it.
     */
    internal fun onContactsCaptchaSucceeded(order: MarketplaceOrder, token: String) {
        log.i { "Contacts captcha succeeded." }

        // hide captcha progress ui
        hideCaptcha()

        // continue getting order contacts
        getOrderContacts(
            order = order,
            token = SecurityToken.Captcha(value = token, error = null)
        )
    }

    /**
     * OK closes the alert and starts a fresh captcha for the same order; cancel and dismiss only
     * close the alert.
     */
    internal fun onContactsCaptchaFailed(order: MarketplaceOrder, error: String?) {
        // log error
        log.e { "Contacts captcha failed. Error: $error" }

        // hide captcha progress ui
        hideCaptcha()

        // show captcha error alert
        showAlert(
            state = AlertUiState.captchaErrorAlertUiState(
                onOkClick = {
                    closeAlert()
                    showContactsCaptcha(order = order)
                },
                onCancelClick = {
                    closeAlert()
                },
                onDismiss = {
                    closeAlert()
                }
            )
        )
    }

    /**
     * The analytics event is sent before the request, using the token balance at that moment. Only
     * the first PhoneNumber among the contacts is used. If there is none, no event is sent and the
     * sheet stays open. The job is stored so onOrderContactsClick ignores taps while it runs.
     */
    private fun getOrderContacts(order: MarketplaceOrder, token: SecurityToken?) {
        getContactsJob = scope.launch {
            log.i { "Get order contacts. Id: ${order.id}. Token: ${token?.typeName()}." }

            // handle ask contacts event
            analytics.sendAskContactsEvent(
                order = order,
                totalTokenAmount = stateFlow.value.tokensAmount
            )

            // send the order contacts request
            val result = getContacts(orderId = order.id, token = token)

            // handle the result
            result.onSuccess { contacts ->
                log.i { "Get order contacts succeeded." }

                // get the first phone number
                val phoneNumber = contacts
                    .filterIsInstance<PhoneNumber>()
                    .firstOrNull()

                if (phoneNumber != null) {
                    // navigate to the composer
                    sendEvent(MarketplaceHomeUiEvent.OnNavigateToSmsComposer(phoneNumber = phoneNumber.value))

                    // close order sheet
                    mStateFlow.update { current ->
                        current.copy(
                            orderSheetState = null
                        )
                    }
                }
            }

            // handle error
            result.onFailure { error ->
                log.e { "Get order contacts failed. Error: ${error.message}" }
                errorManager.pushError(error = error)
            }
        }
    }

    /**
     * Called for every emission from the details flow. The balance is formatted with decimals = 2
     * and removeTrailingZeros = false, and the action button becomes My orders when the user has
     * orders and Place order otherwise.
     */
    private fun updateDashboard(details: MarketplaceDetails) {
        mStateFlow.update { current ->
            current.copy(
                tokensAmount = details.tokensAmount,
                currency = details.currency,
                balance = details.tokensAmount.formatPrice(
                    decimals = 2,
                    removeTrailingZeros = false
                ),
                actionButton = if (details.hasOrders) {
                    MarketplaceActionButtonUiState(
                        title = uiTextResource("marketplace_my_orders_title"),
                        onClick = {
                            onMyOrdersClick()
                        }
                    )
                } else {
                    MarketplaceActionButtonUiState(
                        title = uiTextResource("marketplace_place_order_button"),
                        onClick = {
                            onPlaceOrderClick()
                        }
                    )
                }
            )
        }
    }

    /**
     * The default argument is evaluated on each call, so the tab is whichever one is active in the
     * current state.
     */
    private fun getOrdersState(type: MarketplaceOrderType = stateFlow.value.activeTab.type): OrdersUiState {
        return when (type) {
            MarketplaceOrderType.BUY -> buyOrdersViewModel.stateFlow.value
            MarketplaceOrderType.SELL -> sellOrdersViewModel.stateFlow.value
        }
    }

    /**
     * Called for every buy-list emission. The orders are rewrapped with this view model's handlers
     * each time, and the skeletons are copied as they are.
     */
    private fun onFirstPageOrdersStateChanged(
        ordersState: OrdersUiState
    ) {
        mStateFlow.update { state ->
            state.copy(
                firstPageOrders = mapped(orders = ordersState.orders),
                firstPageSkeletons = ordersState.skeletons
            )
        }
    }

    /**
     * Same as the first page but for the sell list; the two lists never overwrite each other's
     * fields.
     */
    private fun onSecondPageOrdersStateChanged(
        ordersState: OrdersUiState
    ) {
        mStateFlow.update { state ->
            state.copy(
                secondPageOrders = mapped(orders = ordersState.orders),
                secondPageSkeletons = ordersState.skeletons
            )
        }
    }

    private fun updateUnreadMessagesCount(count: Int) {
        mStateFlow.update { state ->
            log.i { "Update unread messages count. Count: $count." }
            state.copy(
                unreadMessagesCount = count
            )
        }
    }

    /**
     * onClick is always replaced so that a tap opens the order sheet. The edit and delete
     * callbacks are replaced only when the row is editable; otherwise the callbacks already on the
     * row are kept unchanged.
     */
    private fun mapped(orders: List<MarketplaceOrderUiState>) = orders.map { state ->
        state.copy(
            onClick = {
                onOrderClick(order = state.data)
            },
            onEditClick = if (state.editable) {
                {
                    onEditOrderClick(order = state.data)
                }
            } else {
                state.onEditClick
            },
            onDeleteClick = if (state.editable) {
                {
                    onDeleteOrderClick(order = state.data)
                }
            } else {
                state.onDeleteClick
            }
        )
    }

    /**
     * Uses the currency symbol when there is one and falls back to the code, appending it with no
     * space. For example, 6.0 with symbol "$" gives the formatted number followed directly by "$".
     */
    private fun toPrice(value: Float): String {
        // get the current currency sign
        val currency = stateFlow.value.currency.let { current ->
            current.symbol ?: current.code
        }

        return "${
            value.formatPrice(
                decimals = 2,
                removeTrailingZeros = false
            )
        }$currency"
    }


    /**
     * Sending happens in a launched coroutine, so UI callbacks can call this without suspending
     * even if the channel buffer is full.
     */
    internal fun sendEvent(event: MarketplaceHomeUiEvent) {
        scope.launch {
            log.i { "Send $event event" }
            eventChannel.send(event)
        }
    }

}

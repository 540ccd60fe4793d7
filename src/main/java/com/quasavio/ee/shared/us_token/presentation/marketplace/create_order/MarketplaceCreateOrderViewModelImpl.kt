/*
 * Backs a form that either creates a new marketplace order or edits an existing one, depending on
 * config.isEditMode. At construction it starts collectors: token details feed the balance and
 * currency, and each change to the amount or price text runs validation and recomputes whether the
 * submit button is enabled. It then either loads the order being edited or applies the
 * create-order settings to choose the starting type. All screen state lives in one
 * MutableStateFlow changed through copy, while one-shot navigation goes through a buffered
 * channel. A submit click checks the BUY balance requirement and the validated fields, then
 * launches at most one create or update job at a time.
 */
package com.quasavio.ee.shared.us_token.presentation.marketplace.create_order

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.core.domain.errors.ErrorManager
import com.quasavio.ee.shared.core.domain.message.InAppMessage
import com.quasavio.ee.shared.core.domain.message.InAppMessageManager
import com.quasavio.ee.shared.core.domain.model.Currency
import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState
import com.quasavio.ee.shared.core.util.UiText
import com.quasavio.ee.shared.core.util.cleanUpNumberTextIfNeeded
import com.quasavio.ee.shared.core.util.flow.CommonFlow
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow
import com.quasavio.ee.shared.core.util.flow.cFlow
import com.quasavio.ee.shared.core.util.flow.cMutableStateFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow
import com.quasavio.ee.shared.core.util.formatFloat
import com.quasavio.ee.shared.core.util.formatPrice
import com.quasavio.ee.shared.core.util.parseFloatWithLocale
import com.quasavio.ee.shared.core.util.uiTextResource
import com.quasavio.ee.shared.us_token.domain.model.marketplace.MarketplaceOrder
import com.quasavio.ee.shared.us_token.domain.model.marketplace.MarketplaceOrderType
import com.quasavio.ee.shared.us_token.domain.model.marketplace.isAnyAmountSupported
import com.quasavio.ee.shared.us_token.domain.use_case.GetUsTokenConfig
import com.quasavio.ee.shared.us_token.domain.use_case.GetUsTokensDetailsFlow
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.CreateOrder
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.GetCreateOrderSettings
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.GetOrder
import com.quasavio.ee.shared.us_token.domain.use_case.marketplace.UpdateOrder
import com.quasavio.ee.shared.us_token.presentation.marketplace.common.MarketplaceActionButtonUiState
import com.quasavio.ee.shared.us_token.presentation.marketplace.common.MarketplaceRequirement
import com.quasavio.ee.shared.us_token.presentation.marketplace.common.MarketplaceRequirementsAlertState
import com.quasavio.ee.shared.us_token.presentation.transfer.UsTokenTransferUiState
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
 * getUsTokenDetailsFlow and getUsTokenConfig are plain parameters rather than properties, because
 * they are only used while the object is being built: in the init block and in the usTokenConfig
 * initializer.
 */
internal class MarketplaceCreateOrderViewModelImpl(
    private val config: MarketplaceCreateOrderConfig,
    getUsTokenDetailsFlow: GetUsTokensDetailsFlow,
    getUsTokenConfig: GetUsTokenConfig,
    private val getOrder: GetOrder,
    private val getCreateOrderSettings: GetCreateOrderSettings,
    private val createOrder: CreateOrder,
    private val updateOrder: UpdateOrder,
    private val inAppMessageManager: InAppMessageManager,
    private val errorManager: ErrorManager,
    private val log: Logger,
) : MarketplaceCreateOrderViewModel() {

    /**
     * Read once at construction, so later config changes are not seen; only
     * transferRecipientMinimalAmount is used, as the minimum balance required before a BUY order
     * can be submitted.
     */
    private val usTokenConfig = getUsTokenConfig()

    /**
     * Starts as BUY with the type button disabled and an empty balance and currency code until the
     * first token details arrive; the UI calls back into the private handlers through the bound
     * function references.
     */
    private val mStateFlow: MutableStateFlow<MarketplaceCreateOrderUiState> = MutableStateFlow(
        MarketplaceCreateOrderUiState(
            title = if (config.isEditMode) uiTextResource("marketplace_edit_order_title")
                    else uiTextResource("marketplace_create_order_title"),
            balance = "",
            currencyCode = "",
            type = MarketplaceOrderType.BUY,
            isAnyAmountVisible = false,
            anyAmount = false,
            showTypeDropdown = false,
            typeButton = toTypeButton(MarketplaceOrderType.BUY, false),
            createButton = MarketplaceActionButtonUiState(
                title = if (config.isEditMode) uiTextResource("marketplace_edit_order_button")
                        else uiTextResource("marketplace_create_order_button"),
                onClick = ::onCreateButtonClick,
            ),
            onTypeDismissRequest = ::onTypeDismissRequest,
            onTypeSelected = ::onTypeSelected,
            onAnyAmountToggle = ::onAnyAmountToggle,
        ),
    )
    override val stateFlow: CommonStateFlow<MarketplaceCreateOrderUiState> = mStateFlow.cStateFlow()

    /**
     * receiveAsFlow hands each event to a single collector once, so navigation is not replayed; a
     * full buffer makes send suspend rather than drop the event.
     */
    private val eventChannel = Channel<MarketplaceCreateOrderUiEvent>(Channel.BUFFERED)
    override val eventFlow: CommonFlow<MarketplaceCreateOrderUiEvent> =
        eventChannel.receiveAsFlow().cFlow()

    /**
     * Locale decimal separator, passed to every number clean-up so the amount and price text are
     * parsed the same way they are typed.
     */
    private val decimalSeparator = com.quasavio.ee.shared.core.util.getDecimalSeparator()

    private val amountText = MutableStateFlow("")
    private val priceText = MutableStateFlow("")

    private val amountError = MutableStateFlow<UiText?>(null)
    private val priceError = MutableStateFlow<UiText?>(null)

    /**
     * Compared against the typed amount for SELL orders and against the configured minimum for BUY
     * orders; currency is copied into the submitted order.
     */
    private var balance: Float = 0f // tokens
    private var currency: Currency = Currency.none

    /**
     * The text flow is exposed as mutable so the UI writes input straight into amountText, which
     * triggers the collector started in init.
     */
    override val amount = TextFieldUiState(
        text = amountText.cMutableStateFlow(),
        error = amountError.cStateFlow(),
    )

    override val price = TextFieldUiState(
        text = priceText.cMutableStateFlow(),
        error = priceError.cStateFlow(),
    )

    init {
        // The inner collectors use launchIn(scope), so they run on their own and do not block this
        // coroutine, which then goes on to the suspending order load or the settings setup.
        scope.launch {
            // Identical consecutive details are skipped and null details are dropped, so
            // updateBalance only runs for real changes.
            getUsTokenDetailsFlow()
                .distinctUntilChanged()
                .filterNotNull()
                .onEach { details ->
                    updateBalance(details.totalAmount, details.currency)
                }.launchIn(scope)

            // A StateFlow emits its current value at once, so this runs once with the empty text
            // at start-up and the button starts disabled.
            amountText
                .onEach { text ->
                    validateAmountText(text)
                    updateCreateButtonEnabledState()
                }.launchIn(scope)

            priceText
                .onEach { text ->
                    onPriceTextChanged(text)
                    updateCreateButtonEnabledState()
                }.launchIn(scope)

            // Edit mode suspends on getOrder; create mode reads the settings synchronously.
            if (config.isEditMode) loadOrderToEdit()
            else initWithSettings()
        }
    }

    /**
     * The click handler is always the dropdown toggle; enabled decides whether the user can open
     * it at all.
     */
    private fun toTypeButton(type: MarketplaceOrderType, enabled: Boolean) =
        MarketplaceActionButtonUiState(
            title = type.title,
            enabled = enabled,
            onClick = ::onTypeButtonClick,
        )

    private val MarketplaceOrderType.title: UiText
        get() = when (this) {
            MarketplaceOrderType.BUY -> uiTextResource("marketplace_order_type_buy")
            MarketplaceOrderType.SELL -> uiTextResource("marketplace_order_type_sell")
        }

    /**
     * The amount is validated again because the SELL limit depends on balance: with 50 typed, a
     * balance that drops to 40 raises the insufficient-balance error and disables the button.
     */
    private fun updateBalance(amount: Float, currency: Currency) {
        this.balance = amount
        this.currency = currency
        mStateFlow.update {
            it.copy(
                balance = amount.formatPrice(2, false),
                currencyCode = currency.code,
            )
        }
        validateAmountText(amountText.value)
        updateCreateButtonEnabledState()
    }

    private suspend fun loadOrderToEdit() {
        log.i { "Load order. Id: ${config.orderId}" }
        getOrder(config.orderId)
            .onSuccess { order ->
                log.i { "Load order succeeded" }
                // The type button is built disabled, so the type of an existing order cannot be
                // switched.
                mStateFlow.update {
                    it.copy(
                        type = order.type,
                        isAnyAmountVisible = order.type.isAnyAmountSupported(),
                        anyAmount = order.isAnyAmount,
                        typeButton = toTypeButton(order.type, false),
                    )
                }
                // Any-amount orders show an empty amount field; otherwise the amount is formatted
                // with zero decimals, matching the whole-token amount input.
                amountText.update {
                    if (order.isAnyAmount) "" else order.tokensAmount.formatPrice(0, false)
                }
                priceText.update { order.unitPrice.formatPrice(2, false) }
                // Applies the loaded type through the normal handler so the dropdown closes, the
                // any-amount flag is kept or cleared, and the filled-in amount is validated
                // against the current balance.
                onTypeSelected(order.type)
            }
            .onFailure { exception ->
                log.e { "Load order failed. Error: ${exception.message}" }
                // On failure the error is reported and the screen closes, since there is no order
                // to edit.
                errorManager.pushError(exception)
                sendEvent(MarketplaceCreateOrderUiEvent.OnNavigateBack)
            }
    }

    /**
     * If new orders are not allowed, the screen navigates back and leaves the default state
     * untouched. Otherwise BUY is preferred; the type button is enabled only when the other type
     * is allowed too. For example, buy allowed and sell not gives BUY with the button disabled,
     * and both allowed gives BUY with the button enabled.
     */
    private fun initWithSettings() {
        getCreateOrderSettings().let { settings ->
            if (!settings.newOrderAllowed) {
                sendEvent(MarketplaceCreateOrderUiEvent.OnNavigateBack)
                return
            }
            val type = if (settings.buyOrderAllowed) MarketplaceOrderType.BUY else MarketplaceOrderType.SELL
            val enabled: Boolean = when (type) {
                MarketplaceOrderType.BUY -> settings.sellOrderAllowed
                MarketplaceOrderType.SELL -> settings.buyOrderAllowed
            }
            mStateFlow.update {
                it.copy(
                    type = type,
                    isAnyAmountVisible = type.isAnyAmountSupported(),
                    typeButton = toTypeButton(type, enabled),
                )
            }
        }
    }

    private fun onTypeButtonClick() {
        mStateFlow.update { it.copy(showTypeDropdown = !it.showTypeDropdown) }
    }

    private fun onTypeDismissRequest() {
        mStateFlow.update { it.copy(showTypeDropdown = false) }
    }

    /**
     * Used both from the dropdown and after loading an order. Leaving a type that supports
     * any-amount forces anyAmount to false, and the amount is validated again because only SELL
     * checks it against the balance.
     */
    private fun onTypeSelected(type: MarketplaceOrderType) {
        log.i { "Type selected: $type" }
        val isAnyAmountSupported = type.isAnyAmountSupported()
        mStateFlow.update {
            it.copy(
                type = type,
                showTypeDropdown = false,
                isAnyAmountVisible = isAnyAmountSupported,
                anyAmount = if (isAnyAmountSupported) it.anyAmount else false,
                typeButton = it.typeButton.copy(title = type.title),
            )
        }
        validateAmountText(amountText.value)
        updateCreateButtonEnabledState()
    }

    /**
     * Amounts are limited to whole tokens. Only SELL compares the amount with the balance, so with
     * balance 30, "40" gives the error and "30" does not; BUY always clears the error. Text that
     * does not parse leaves the current error as it is.
     */
    private fun validateAmountText(text: String) {
        // decimals = 0 keeps the amount to whole tokens.
        val cleanedUpText = cleanUpNumberTextIfNeeded(text, amountText, decimalSeparator, 0)
        if (stateFlow.value.type != MarketplaceOrderType.SELL) {
            this.amountError.update { null }
            return
        }
        cleanedUpText.trim().parseFloatWithLocale()?.let { newVal ->
            this.amountError.update {
                if (newVal > this.balance) uiTextResource("marketplace_order_insufficient_balance") else null
            }
        }
    }

    /**
     * Prices allow two decimals and must be at least 0.1: "0.05" gets the too-low error, showing
     * the minimum formatted with one decimal, while "0.1" passes. Text that does not parse leaves
     * the current error as it is.
     */
    private fun onPriceTextChanged(text: String) {
        val cleanedUpText = cleanUpNumberTextIfNeeded(text, priceText, decimalSeparator, 2)
        cleanedUpText.trim().parseFloatWithLocale()?.let { newVal ->
            val minimalPrice = 0.1f
            priceError.update {
                if (newVal < minimalPrice) {
                    uiTextResource("marketplace_order_price_too_low", formatFloat("%.1f", minimalPrice))
                } else null
            }
        }
    }

    /**
     * Turning any-amount on clears the amount text and error, which also fires the amountText
     * collector. Turning it off leaves the field empty, so the button stays disabled until an
     * amount is entered.
     */
    private fun onAnyAmountToggle() {
        val anyAmount = !mStateFlow.value.anyAmount
        log.i { "Toggle any amount to: $anyAmount" }
        mStateFlow.update { it.copy(anyAmount = anyAmount) }

        if (anyAmount) {
            amountText.update { "" }
            amountError.update { null }
        }
        updateCreateButtonEnabledState()
    }

    /**
     * Enabled only when both fields parse and neither field has an error.
     */
    private fun updateCreateButtonEnabledState() {
        mStateFlow.update {
            it.copy(
                createButton = it.createButton.copy(
                    enabled = getValidatedAmount() != null && amountError.value == null &&
                            getValidatedPrice() != null && priceError.value == null,
                ),
            )
        }
    }

    /**
     * In any-amount mode 0f stands in as a valid amount, so the enabled check passes with an empty
     * field. Otherwise the text must parse to at least 1: "0" returns null.
     */
    private fun getValidatedAmount(): Float? {
        return if (stateFlow.value.anyAmount) 0f
        else amountText.value.parseFloatWithLocale()?.takeIf { it >= 1f }
    }

    /**
     * Only needs to parse; the 0.1 minimum is enforced through priceError instead.
     */
    private fun getValidatedPrice(): Float? {
        return priceText.value.parseFloatWithLocale()
    }

    /**
     * Shows the minimum amount the BUY requirement expects; its OK button clears the alert through
     * hideRequirementsAlertState.
     */
    private fun showRequirementsAlertState(rma: Float) {
        mStateFlow.update {
            it.copy(
                requirementsAlertState = MarketplaceRequirementsAlertState(
                    imageKey = "img_ustoken_amount",
                    title = uiTextResource("marketplace_req_min_amount_alert_title"),
                    requirements = listOf(
                        MarketplaceRequirement(
                            text = uiTextResource(
                                "marketplace_req_min_amount",
                                UsTokenTransferUiState.formatRequirementAmount(rma),
                            ),
                        ),
                    ),
                    primaryButtonText = uiTextResource("ok"),
                    onPrimaryClicked = ::hideRequirementsAlertState,
                ),
            )
        }
    }

    private fun hideRequirementsAlertState() {
        mStateFlow.update { it.copy(requirementsAlertState = null) }
    }

    private var createOrderJob: Job? = null

    /**
     * Clicks are ignored while a request is in flight. A BUY with a balance below the minimum, for
     * example balance 5 with a minimum of 10, shows the requirements alert instead of submitting.
     * Invalid fields return silently, and an amount error is only logged. The same orderId from
     * config goes into the order in both modes.
     */
    private fun onCreateButtonClick() {
        if (createOrderJob?.isActive == true) return

        val type = stateFlow.value.type
        val rma = usTokenConfig.transferRecipientMinimalAmount
        if (type == MarketplaceOrderType.BUY && balance < rma) {
            showRequirementsAlertState(rma)
            return
        }
        val anyAmount = stateFlow.value.anyAmount
        val amount = getValidatedAmount() ?: return
        val price = getValidatedPrice() ?: return
        val action = if (config.isEditMode) "Update" else "Create"
        if (this.amountError.value != null) {
            val text = buildString {
                append("Cannot ${action.lowercase()} $type order.")
                append(" Amount: $amount.")
                append(" Balance: $balance")
            }
            log.i { text }
            return
        }
        val order = MarketplaceOrder(
            id = config.orderId,
            type = type,
            tokensAmount = amount,
            unitPrice = price,
            currency = currency,
            isAnyAmount = anyAmount,
            isMine = true,
        )

        // Stored so the isActive guard above can block repeated submits until this request
        // finishes.
        createOrderJob = scope.launch {
            val text = buildString {
                if (config.isEditMode) append("Update order. OrderId: ${config.orderId}.")
                else append("Create order.")
                append(" Type: ${order.type}.")
                append(" Amount: ${order.tokensAmount}.")
                append(" UnitPrice: ${order.unitPrice}.")
                append(" IsAnyAmount: ${order.isAnyAmount}.")
            }
            log.i { text }
            val result = if (config.isEditMode) updateOrder(order) else createOrder(order)
            result
                .onSuccess {
                    log.i { "$action order succeeded" }
                    inAppMessageManager.pushMessage(
                        InAppMessage.SnackBar(
                            message = if (config.isEditMode) uiTextResource("marketplace_edit_order_success")
                                    else uiTextResource("marketplace_create_order_success"),
                        ),
                    )
                    // On success a snackbar is shown and the screen closes; on failure the error
                    // is pushed and the user stays on the form to try again.
                    sendEvent(MarketplaceCreateOrderUiEvent.OnNavigateBack)
                }
                .onFailure { exception ->
                    log.e { "$action order failed. Error: ${exception.message}" }
                    errorManager.pushError(exception)
                }
        }
    }

    /**
     * Launched in a coroutine so the non-suspending handlers can send; it suspends only if the
     * channel buffer is full.
     */
    private fun sendEvent(event: MarketplaceCreateOrderUiEvent) {
        scope.launch {
            log.i { "Sending $event event." }
            eventChannel.send(event)
        }
    }
}

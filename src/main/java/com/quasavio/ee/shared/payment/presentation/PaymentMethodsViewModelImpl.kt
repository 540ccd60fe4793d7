/*
 * Turns a stream of payment settings into screen state for a list of payment methods and a credits
 * toggle, and turns taps on that state into use-case calls. Settings are collected in init and
 * mapped by handleSettings. The state it builds carries callbacks back into selectItem,
 * onOptionMenuClicked and toggleCreditsStatus. Navigation requests leave through a buffered
 * channel exposed as eventFlow. Two job fields stop a new change from starting while the previous
 * one is still active.
 */
package com.quasavio.ee.shared.payment.presentation

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.core.domain.errors.ErrorManager
import com.quasavio.ee.shared.core.util.flow.CommonFlow
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow
import com.quasavio.ee.shared.core.util.flow.cFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow
import com.quasavio.ee.shared.payment.domain.model.PaymentMethod
import com.quasavio.ee.shared.payment.domain.model.PaymentMethodType
import com.quasavio.ee.shared.payment.domain.model.PaymentSettings
import com.quasavio.ee.shared.payment.domain.use_case.ChangeForusCreditsStatus
import com.quasavio.ee.shared.payment.domain.use_case.ChangeSelectedPaymentMethod
import com.quasavio.ee.shared.payment.domain.use_case.GetPaymentSettingsFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class PaymentMethodsViewModelImpl(
    getPaymentSettingsFlow: GetPaymentSettingsFlow,
    private val changeSelectedPaymentMethod: ChangeSelectedPaymentMethod,
    private val changeForusCreditsStatus: ChangeForusCreditsStatus,
    private val appScope: CoroutineScope,
    private val errorManager: ErrorManager,
    private val log: Logger,
) : PaymentMethodsViewModel() {

    /**
     * Last selection change launched; selectItem starts another only when this is null or
     * finished, so taps during a running change are dropped.
     */
    private var changePaymentMethodJob: Job? = null
    private var toggleCreditsStatusJob: Job? = null

    private val mStateFlow: MutableStateFlow<PaymentMethodsUiState> =
        MutableStateFlow(PaymentMethodsUiState())
    /**
     * With a BUFFERED channel, send suspends only once the buffer is full, and receiveAsFlow hands
     * each event to just one collector.
     */
    private val eventChannel: Channel<PaymentMethodsUiEvent> = Channel(Channel.BUFFERED)

    override val stateFlow: CommonStateFlow<PaymentMethodsUiState> = mStateFlow.cStateFlow()
    override val eventFlow: CommonFlow<PaymentMethodsUiEvent> = eventChannel.receiveAsFlow().cFlow()

    init {
        getPaymentSettingsFlow()
            .onEach { settings -> handleSettings(settings) }
            .launchIn(scope)
    }

    private fun handleSettings(settings: PaymentSettings) {
        log.i { "Settings updated" }
        mStateFlow.update { state ->
            state.copy(
                items = if (settings.tripId != null) {
                    settings.tripPaymentMethods.map {
                        it.toUiModel(activeTrip = true, onOptionMenuClick = ::onOptionMenuClicked)
                    }
                } else {
                    settings.paymentMethods.map {
                        it.toUiModel(activeTrip = false, onOptionMenuClick = ::onOptionMenuClicked)
                    }
                },
                onItemClick = ::selectItem,
                onOptionMenuClick = ::onOptionMenuClicked,
                credits = settings.credits.toUiModel(onToggle = ::toggleCreditsStatus),
                isAddCreditCardAllowed = settings.isAddCreditCardAllowed
            )
        }
    }

    fun selectItem(item: PaymentMethodUiModel) {
        // Tapping the item that is already selected does nothing.
        if (item.selected) return

        val job = changePaymentMethodJob

        if (job == null || !job.isActive) {
            // Launched in appScope, not the scope used by the other actions; notify keeps its
            // default of false.
            changePaymentMethodJob = appScope.launch { changePaymentMethod(item.id, item.data) }
        }
    }

    private suspend fun changePaymentMethod(
        id: String,
        data: PaymentMethod,
        notify: Boolean = false
    ): Result<Unit> {
        log.i { "Change payment method. Id: $id. Notify: $notify" }
        // A failure is logged and pushed to errorManager; the returned Result is not read by
        // selectItem.
        return changeSelectedPaymentMethod(data, notify).onSuccess {
            log.i { "Change payment method succeeded" }
        }.onFailure { error ->
            log.e { "Change payment method failed. Error: ${error.message}" }
            errorManager.pushError(error)
        }
    }

    fun toggleCreditsStatus() {
        val job = toggleCreditsStatusJob

        if (job != null && job.isActive) return

        // Without credits in the current state nothing happens. The requested status is the
        // inverse of isOn read now, so isOn true sends false.
        stateFlow.value.credits?.let { credits ->
            val isOn = credits.isOn
            toggleCreditsStatusJob = scope.launch {
                log.i { "Toggle credits status" }
                changeForusCreditsStatus(!isOn)
            }
        }
    }

    fun onOptionMenuClicked(id: String) {
        scope.launch {
            log.i { "Option menu clicked. Id: $id" }
            // Only a credit card item with this id matches; any other id ends the coroutine
            // without sending an event, and the type check makes the cast below hold.
            val item = stateFlow.value.items.find { item ->
                item.id == id && item.data.type is PaymentMethodType.CreditCard
            } ?: return@launch
            val cardId = (item.data.type as PaymentMethodType.CreditCard).cardId

            eventChannel.send(PaymentMethodsUiEvent.OnNavigateToCreditCardDetails(cardId))
        }
    }

}

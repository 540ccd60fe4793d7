/*
 * Holds the state of a tip-picking row of buttons and sends the chosen amount through
 * UpdateTipsAmount. The row is a zero button, then the default amounts from app settings, then a
 * custom slot. Clicks and custom-amount entries rewrite mStateFlow inside coroutines on scope.
 * Before the trip each choice is sent at once; after the trip it is sent only from the confirm
 * button. appliedAmount holds the last amount the server accepted: a failed update before the trip
 * rolls the selection back to it, and a successful update after the trip locks the row.
 */
package com.quasavio.ee.shared.trip.presentation.tips

import co.touchlab.kermit.Logger
import com.quasavio.ee.shared.core.domain.errors.ErrorManager
import com.quasavio.ee.shared.core.domain.model.AppSettings
import com.quasavio.ee.shared.core.domain.model.Currency
import com.quasavio.ee.shared.core.domain.use_case.GetAppSettings
import com.quasavio.ee.shared.core.util.UiText
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow
import com.quasavio.ee.shared.core.util.formatPrice
import com.quasavio.ee.shared.core.util.uiTextRaw
import com.quasavio.ee.shared.core.util.uiTextResource
import com.quasavio.ee.shared.trip.domain.model.UpdateTipsAmountData
import com.quasavio.ee.shared.trip.domain.use_case.UpdateTipsAmount
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class TipsViewModelImpl(
    getAppSettings: GetAppSettings,
    private val config: TipsConfig,
    override val currency: Currency = config.currency,
    private val updateTipsAmount: UpdateTipsAmount,
    private val errorManager: ErrorManager,
    private val log: Logger
) : TipsViewModel() {

    /**
     * Only the newest request matters: applyTipAmount cancels this job before starting another,
     * and the confirm handler ignores clicks while it is active.
     */
    private var updateTipsJob: Job? = null
    private val currencySymbol = currency.symbol ?: currency.code
    /**
     * The same precision is used for button titles and for the amount sent in
     * UpdateTipsAmountData.
     */
    private val decimals = getAppSettings().orderTipsDecimals
    /**
     * Starts from the configured amount and changes only when an update succeeds. It picks the
     * initial selection and is the target of a rollback.
     */
    private var appliedAmount = config.amount
    private val mStateFlow: MutableStateFlow<TipsUiState> =
        MutableStateFlow(makeInitialState(getAppSettings()))

    override val stateFlow: CommonStateFlow<TipsUiState> = mStateFlow.cStateFlow()

    private fun makeInitialState(appSettings: AppSettings): TipsUiState {
        // The custom slot keeps the applied amount only if it is positive and not already a
        // default. With defaults [1, 2, 5], an applied amount of 3 gives 3, and an applied amount
        // of 2 gives 0.
        val customAmount = appliedAmount
            .takeIf { it > 0 && appliedAmount !in appSettings.orderTipsDefaultAmounts }
            ?: 0f
        // Order is zero, the defaults, then custom. With the example above this is [0, 1, 2, 5,
        // 3].
        val amounts = listOf(0f) + appSettings.orderTipsDefaultAmounts + listOf(customAmount)
        // indexOfFirst returns -1 when nothing matches, for example for a negative amount, and the
        // coercion then selects the zero button. An applied amount of 3 gives index 4.
        val defaultIndex = amounts.indexOfFirst { it == appliedAmount }.coerceAtLeast(0)
        // Button ids are one-based positions, so index 4 becomes id 5.
        val defaultButtonIndex = defaultIndex.indexToButtonId
        val state = TipsUiState(
            title = if (config.tipsAlreadyLeft) {
                uiTextResource("tips_buttons_title_tipped")
            } else {
                uiTextResource("tips_buttons_title")
            },
            description = if (config.isAfterTrip) {
                uiTextResource("tips_buttons_description_after_trip")
            } else {
                uiTextResource("tips_buttons_description")
            },
            disabled = config.tipsAlreadyLeft,
            confirmButtonVisible = config.hasConfirmButton && !config.tipsAlreadyLeft,
            confirmButtonEnabled = appliedAmount > 0f,
            buttons = amounts.mapIndexed {index, amount ->
                val bIndex = index.indexToButtonId
                val isLast = index == amounts.lastIndex
                val title = when {
                    // The custom slot shows its amount only when it starts selected. Otherwise it
                    // shows the generic label even though it holds 0.
                    isLast && (defaultButtonIndex != bIndex) -> customButtonTitle()
                    else -> amount.asTipsButtonTitle()
                }
                TipsButtonUiState(
                    id = bIndex,
                    title = title,
                    isCustom = isLast,
                    amount = amount,
                )
            },
            selectedButtonId = defaultButtonIndex,
            onButtonClick = ::onTipsButtonClick,
            onCustomAmountConfirm = ::onTipsCustomAmountConfirm,
            onConfirmButtonClick = ::onConfirmButtonClick,
        )
        return state
    }

    /**
     * Relies on the custom slot always being built last.
     */
    private val TipsUiState.customButtonId: Int
        get() = buttons.last().id

    private fun Float.asTipsButtonTitle(): UiText {
        // trim drops the trailing space when the symbol is empty.
        return uiTextRaw("${formatPrice(decimals)} $currencySymbol".trim())
    }

    private fun customButtonTitle(): UiText {
        return uiTextResource("tips_custom_amount_button")
    }

    private fun onTipsButtonClick(button: TipsButtonUiState) {
        if (config.tipsAlreadyLeft) return
        scope.launch {
            mStateFlow.update {
                // first throws if no button has the selected id. Every state built here selects an
                // existing id.
                val selectedButton = it.buttons.first { candidate -> candidate.id == it.selectedButtonId }

                log.i(
                    "Apply default tip." +
                            " Amount: ${button.amount}." +
                            " CurrentAmount: ${selectedButton.amount}." +
                            " Id: ${button.id}." +
                            " SelectedId: ${selectedButton.id}."
                )
                if (button.id == selectedButton.id) {
                    // Leaving the launch block from inside update means update never gets a new
                    // value, so re-clicking the selected button changes nothing and sends nothing.
                    return@launch
                }

                // reset custom button
                val buttons = if (it.selectedButtonId == it.customButtonId) {
                    it.buttons.map {
                        if (it.isCustom) it.copy(title = customButtonTitle(), amount = 0f) else it
                    }
                } else {
                    it.buttons
                }
                it.copy(
                    confirmButtonEnabled = button.amount > 0f,
                    buttons = buttons,
                    selectedButtonId = button.id
                ).also {
                    // After the trip the choice waits for the confirm button instead of being sent
                    // right away.
                    if (config.isAfterTrip.not()) {
                        applyTipAmount(button.amount)
                    }
                }
            }
        }
    }

    private fun onTipsCustomAmountConfirm(amount: Float?) {
        if (config.tipsAlreadyLeft) return
        scope.launch {
            // A null entry, such as a cancelled input, is ignored.
            val amount = amount ?: return@launch
            mStateFlow.update {
                val customButtonId = it.customButtonId
                val selectedButton = it.buttons.first { candidate -> candidate.id == it.selectedButtonId }
                log.i(
                    "Apply custom tip." +
                            " Amount: $amount." +
                            " CurrentAmount: ${selectedButton.amount}." +
                            " Id: $customButtonId." +
                            " SelectedId: ${selectedButton.id}."
                )
                // Skips only an unchanged custom amount. Entering a different value while custom
                // is selected re-sends it.
                if (customButtonId == selectedButton.id && amount == selectedButton.amount) {
                    return@launch
                }

                it.copy(
                    confirmButtonEnabled = amount > 0f,
                    buttons = it.buttons.map {
                        if (it.isCustom) it.copy(title = amount.asTipsButtonTitle(), amount = amount) else it
                    },
                    selectedButtonId = customButtonId
                ).also {
                    if (config.isAfterTrip.not()) {
                        applyTipAmount(amount)
                    }
                }
            }
        }
    }

    private fun onConfirmButtonClick() {
        log.i("Confirm button click")
        if (config.tipsAlreadyLeft) {
            log.i("Tips already left")
            return
        }
        // A request still in flight blocks a second confirm.
        if (updateTipsJob?.isActive == true) {
            log.i("Tips already left")
            return
        }
        val state = stateFlow.value
        // The amount sent is whatever the currently selected button holds, which may be 0.
        val selectedButton = state.buttons.firstOrNull { it.id == state.selectedButtonId }
            ?: return let {
                log.i("Cannot apply tip amount. No button is selected")
                return@let
            }
        applyTipAmount(selectedButton.amount)
    }

    private fun applyTipAmount(amount: Float) {
        // Cancelling first keeps an older request's result from overwriting appliedAmount or the
        // state after a newer choice.
        updateTipsJob?.cancel()
        updateTipsJob = scope.launch {
            log.i("Applying tip amount. Amount: $amount.")
            val data = UpdateTipsAmountData(config.tripId, amount, decimals)
            updateTipsAmount(data)
                .onSuccess {
                    log.i("Applying tip amount succeeded")
                    // Only success moves appliedAmount, so a rollback always returns to a
                    // server-accepted amount.
                    appliedAmount = amount
                    if (config.isAfterTrip) {
                        onAmountAppliedAfterTrip()
                    }
                }
                .onFailure {
                    log.i { "Applying tip amount failed. Error: ${it.message}" }
                    if (config.isAfterTrip.not()) {
                        // After the trip nothing is rolled back, so the user can press confirm
                        // again with the same selection.
                        restoreFromAppliedAmount()
                    }
                    // The error is reported in both modes, after any rollback.
                    errorManager.pushError(it)
                }
        }
    }

    /**
     * Locks the row: the tipped title, disabled buttons, and no confirm button.
     */
    private fun onAmountAppliedAfterTrip() {
        mStateFlow.update { it.copy(
            title = uiTextResource("tips_buttons_title_tipped"),
            disabled = true,
            confirmButtonVisible = false,
        ) }
    }

    private fun restoreFromAppliedAmount() {
        log.i("Restoring from applied amount")
        mStateFlow.update {
            val customButtonId = it.customButtonId
            // The first button whose amount matches wins, so an applied amount of 0 selects the
            // zero button, not an empty custom slot. If nothing matches, the custom slot is used.
            // For example, an applied 3 with a failed 7 in custom falls back to custom.
            val nextSelectedButton = it.buttons.firstOrNull {
                it.amount == appliedAmount
            } ?: run {
                it.buttons.last()
            }
            it.copy(
                confirmButtonEnabled = appliedAmount > 0f,
                buttons = it.buttons.map {
                    // The custom slot is rewritten to the applied amount only when it becomes the
                    // selection. Otherwise it keeps its current title and amount.
                    if (it.isCustom && (nextSelectedButton.id == customButtonId)) {
                        it.copy(title = appliedAmount.asTipsButtonTitle(), amount = appliedAmount)
                    } else {
                        it
                    }
                },
                selectedButtonId = nextSelectedButton.id
            )
        }
    }

    /**
     * Converts a list index to a one-based button id.
     */
    private val Int.indexToButtonId: Int
        get() = this + 1
}

/*
 * Backs the custom tip amount field: amountText holds what the user types, observeAmount clears
 * any error and passes each new value to cleanUpNumberTextIfNeeded, and onApplyClick parses and
 * range-checks the text when Apply is pressed. A valid amount leaves as OnAmountConfirmed on
 * eventFlow; an invalid one puts the supporting text up as the field error. Limits and decimal
 * count are read from app settings once, at construction.
 */
package com.quasavio.ee.shared.trip.presentation.tips.custom_amount

import co.touchlab.kermit.Logger

import com.quasavio.ee.shared.core.domain.model.Currency
import com.quasavio.ee.shared.core.domain.use_case.GetAppSettings
import com.quasavio.ee.shared.core.presentation.form.TextFieldUiState
import com.quasavio.ee.shared.core.util.UiText
import com.quasavio.ee.shared.core.util.cleanUpNumberTextIfNeeded
import com.quasavio.ee.shared.core.util.formatPrice
import com.quasavio.ee.shared.core.util.parseFloatWithLocale
import com.quasavio.ee.shared.core.util.uiTextResource
import com.quasavio.ee.shared.core.util.flow.cFlow
import com.quasavio.ee.shared.core.util.flow.cMutableStateFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class TipsAddCustomAmountViewModelImpl internal constructor(
    amount: Float?,
    currency: Currency,
    getAppSettings: GetAppSettings,
    private val log: Logger,
) : TipsAddCustomAmountViewModel() {
    /**
     * Falls back to the currency code when the currency has no symbol.
     */
    private val currencySymbol = currency.symbol ?: currency.code

    private val amountMin = getAppSettings().orderTipsAmountMin
    private val amountMax = getAppSettings().orderTipsAmountMax
    private val decimals = getAppSettings().orderTipsDecimals
    private val decimalSeparator = com.quasavio.ee.shared.core.util.getDecimalSeparator()

    private val mStateFlow = MutableStateFlow(TipsAddCustomAmountUiState(::onApplyClick))
    private val eventChannel = Channel<TipsAddCustomAmountUiEvent>(Channel.BUFFERED)

    /**
     * A null, zero or negative starting amount gives an empty field; a positive one is pre-filled,
     * formatted to the configured decimals.
     */
    private val amountText = MutableStateFlow(amount?.takeIf { it > 0 }?.let {
        it.formatPrice(decimals)
    } ?: "")
    private val amountError = MutableStateFlow<UiText?>(null)

    override val stateFlow = mStateFlow.cStateFlow()
    override val eventFlow = eventChannel.receiveAsFlow().cFlow()

    /**
     * The supporting text states the allowed range and is also the error message onApplyClick
     * sets.
     */
    override val amountState = TextFieldUiState(
        null,
        text = amountText.cMutableStateFlow(),
        error = amountError.cStateFlow(),
        supportingText = uiTextResource(
            id = "tips_amount_input_supporting_text",
            amountMin.formatPrice(decimals),
            currencySymbol,
            amountMax.formatPrice(decimals),
            currencySymbol
        )
    )

    private fun observeAmount() {
        amountText.onEach {
            // Any edit clears a previous error, so it shows only until the user types again.
            amountError.update { null }

            // Receives the flow itself as well as the text, with separator and decimals, so it can
            // act on amountText directly.
            cleanUpNumberTextIfNeeded(
                text = it,
                textFlow = amountText,
                decimalSeparator = decimalSeparator,
                decimals = decimals
            )
        }.launchIn(scope)
    }


    private fun onApplyClick() {
        scope.launch {
            val text = amountText.value.trim()
            // Blank or unparseable text gives null and ends in the error branch.
            val amount = text.parseFloatWithLocale()

            log.i("Apply. Text: $text. Amount: $amount.")

            // The range is inclusive: with min 1 and max 100, 100 passes while 0.5 and 100.5 fail.
            if (amount != null && amount in amountMin..amountMax) {
                val event = OnAmountConfirmed(amount = amount)
                // The buffered channel keeps the event until a collector of eventFlow takes it.
                eventChannel.send(event)
            } else {
                amountError.update { amountState.supportingText }
            }
        }
    }

    /**
     * Placed after every property initialiser, so amountText and amountError exist when
     * observation starts.
     */
    init {
        observeAmount()
    }
}

/*
 * Steps a price down or up between bounds taken from the initial price and the config factors, and
 * publishes both the price and a matching UI state. The click handlers placed in the state change
 * the price flow first, then updateState rebuilds texts and enabled flags from the new price. Each
 * step clamps to a bound and rounds to one decimal.
 */
package com.quasavio.ee.shared.core.presentation.adjust_price

import com.quasavio.ee.shared.core.domain.model.Currency
import com.quasavio.ee.shared.core.util.flow.CommonStateFlow
import com.quasavio.ee.shared.core.util.flow.cStateFlow
import com.quasavio.ee.shared.core.util.formatFloat
import com.quasavio.ee.shared.core.util.formatString
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class AdjustPriceViewModel(
    val initialPrice: Float,
    val currencyCode: String,
    private val config: AdjustPriceConfig,
) {
    private val currency = Currency.forCode(currencyCode)
    /**
     * Falls back to the currency code when the currency has no symbol.
     */
    private val currencySymbol = currency.symbol ?: currency.code

    private val _priceFlow = MutableStateFlow(initialPrice)
    private val priceMin: Float
    private val priceMax: Float

    init {
        // A bound is the initial price times its factor, floored at zero and rounded to one
        // decimal, e.g. 12.34 × 0.5 = 6.17 gives 6.2.
        priceMin = max(0f, initialPrice * config.priceMinFactor).times(10).roundToInt() / 10f
        priceMax = max(0f, initialPrice * config.priceMaxFactor).times(10).roundToInt() / 10f
    }

    val priceFlow: CommonStateFlow<Float> = _priceFlow.cStateFlow()

    private val _stateFlow = MutableStateFlow(
        AdjustPriceUiState(
            onMinusClick = ::onMinusClick,
            onPlusClick = ::onPlusClick
        )
    )
    val stateFlow: CommonStateFlow<AdjustPriceUiState> = _stateFlow.cStateFlow()

    /**
     * Kotlin runs initializers in declaration order, so this must stay below _stateFlow or
     * updateState would find it unset.
     */
    init {
        updateState()
    }

    fun resetPrice(newPrice: Float) {
        _priceFlow.value = newPrice
        updateState()
    }

    private fun onMinusClick() {
        _priceFlow.update { price ->
            if (!canDecrement(price)) return
            val decimal = price.toInt().toFloat()
            val precision = price - decimal
            // A whole step first snaps a fractional price down to its integer (7.3 to 7); a half
            // step snaps it to the lower .0 or .5 (7.8 to 7.5); on-grid prices move by the full
            // step.
            val delta = when (config.stepDecimalPart) {
                0f -> if (precision == 0f) config.step else price - decimal
                .5f -> if (precision == 0f || precision == .5f) {
                    config.step
                } else if (precision < .5f) price - decimal else price - decimal - .5f

                else -> config.step
            }
            // Rounding to one decimal removes float error from the subtraction.
            max(priceMin, price - delta).times(10).roundToInt() / 10f
        }

        updateState()
    }

    private fun onPlusClick() {
        _priceFlow.update { price ->
            if (!canIncrement(price)) return
            val decimal = price.toInt().toFloat()
            val precision = price - decimal

            val delta = when (config.stepDecimalPart) {
                // Mirrors minus: with step 1, 7.3 goes to 8; with step 0.5, 7.3 goes to 7.5 and
                // 7.8 to 8.
                0f -> if (precision == 0f) config.step else decimal - price + 1
                .5f -> if (precision == 0f || precision == .5f) {
                    config.step
                } else if (precision < .5f) decimal - price + .5f else decimal - price + 1

                else -> config.step
            }
            min(priceMax, price + delta).times(10).roundToInt() / 10f
        }

        updateState()
    }

    private fun updateState() {
        _stateFlow.update {
            // Button labels show the step with a space before the symbol, e.g. step 1.0 becomes -1
            // and the symbol.
            val price = priceFlow.value

            it.copy(
                priceText = price.formattedPrice(),
                minusEnabled = canDecrement(price),
                minusText = "-${config.step.formattedPrice(" ")}",
                plusEnabled = canIncrement(price),
                plusText = "+${config.step.formattedPrice(" ")}"
            )
        }
    }

    private fun Float.formattedPrice(separator: String = ""): String {
        // Dropping the trailing .0 shows 12.0 as 12 but leaves 12.5 unchanged.
        return "%s$separator%s".formatString(
            listOf("%.1f".formatFloat(this).removeSuffix(".0"), currencySymbol)
        )
    }

    /**
     * Comparisons are strict, so a price sitting on a bound disables that button.
     */
    private fun canDecrement(price: Float) = price > priceMin
    private fun canIncrement(price: Float) = price < priceMax
}

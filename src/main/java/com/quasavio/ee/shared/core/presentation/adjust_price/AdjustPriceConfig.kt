/*
 * Price limit factors and step; stepDecimalPart is the step's fraction, e.g. 2.5 gives 0.5.
 */
package com.quasavio.ee.shared.core.presentation.adjust_price

data class AdjustPriceConfig(
    val priceMinFactor: Float,
    val priceMaxFactor: Float,
    val step: Float,
) {
    val stepDecimalPart = step - step.toInt()
}

/*
 * Two-way direction of a price change, held in an offer's priceAction.
 */
package com.quasavio.ee.shared.deal.presentation.offer

enum class PriceDirection {
    Down,
    Up
}

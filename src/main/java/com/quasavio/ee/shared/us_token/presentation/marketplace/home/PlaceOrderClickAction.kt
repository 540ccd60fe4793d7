/*
 * A no-argument function value that calls onPlaceOrderClick on the held view model.
 */
package com.quasavio.ee.shared.us_token.presentation.marketplace.home

private class PlaceOrderClickAction(
    private val viewModel: MarketplaceHomeViewModelImpl
) : () -> Unit {

    override fun invoke() {
        viewModel.onPlaceOrderClick()
    }
}

/*
 * A no-argument function value that calls onMyOrdersClick on the held view model.
 */
package com.quasavio.ee.shared.us_token.presentation.marketplace.home

private class MyOrdersClickAction(
    private val viewModel: MarketplaceHomeViewModelImpl,
) : () -> Unit {

    override fun invoke() {
        viewModel.onMyOrdersClick()
    }
}

/*
 * Binds a view model and an order into a function value that passes a captcha token to
 * onContactsCaptchaSucceeded for that order.
 */
package com.quasavio.ee.shared.us_token.presentation.marketplace.home

import com.quasavio.ee.shared.us_token.domain.model.marketplace.MarketplaceOrder

private class ContactsCaptchaSucceededHandler(
    private val viewModel: MarketplaceHomeViewModelImpl,
    private val order: MarketplaceOrder,
) : (String) -> Unit {

    override fun invoke(token: String) {
        viewModel.onContactsCaptchaSucceeded(order, token)
    }
}

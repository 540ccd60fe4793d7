/*
 * Binds a view model and an order into a function value that forwards a captcha failure's optional
 * error message to onContactsCaptchaFailed.
 */
package com.quasavio.ee.shared.us_token.presentation.marketplace.home

import com.quasavio.ee.shared.us_token.domain.model.marketplace.MarketplaceOrder

private class ContactsCaptchaFailedHandler(
    private val viewModel: MarketplaceHomeViewModelImpl,
    private val order: MarketplaceOrder,
) : (String?) -> Unit {

    override fun invoke(errorMessage: String?) {
        viewModel.onContactsCaptchaFailed(order, errorMessage)
    }
}

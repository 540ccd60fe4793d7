/*
 * Binds the view model's onMarketplaceClick as a plain no-argument callback.
 */
package com.quasavio.ee.shared.us_token.presentation

private fun OnMarketplaceClickAction(receiver: UsTokenViewModelImpl): () -> Unit =
    receiver::onMarketplaceClick

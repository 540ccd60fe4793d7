/*
 * Binds the view model's onTokenLifeTermsClick as a no-argument callback.
 */
package com.quasavio.ee.shared.us_token.presentation

private fun OnTokenLifeTermsClickAction(receiver: UsTokenViewModelImpl): () -> Unit =
    receiver::onTokenLifeTermsClick

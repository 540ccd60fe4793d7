/*
 * Binds the view model's onFaqClick as a plain no-argument callback.
 */
package com.quasavio.ee.shared.us_token.presentation

private fun OnFaqClickAction(receiver: UsTokenViewModelImpl): () -> Unit =
    receiver::onFaqClick

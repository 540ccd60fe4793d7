/*
 * Binds the view model's onNewsClick as a plain no-argument callback.
 */
package com.quasavio.ee.shared.us_token.presentation

private fun OnNewsClickAction(receiver: UsTokenViewModelImpl): () -> Unit =
    receiver::onNewsClick

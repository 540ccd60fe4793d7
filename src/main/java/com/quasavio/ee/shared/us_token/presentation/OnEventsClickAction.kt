/*
 * Binds the view model's onEventsClick as a plain no-argument callback.
 */
package com.quasavio.ee.shared.us_token.presentation

private fun OnEventsClickAction(receiver: UsTokenViewModelImpl): () -> Unit =
    receiver::onEventsClick

/*
 * Binds the view model's onRegistrationClick as a no-argument callback.
 */
package com.quasavio.ee.shared.us_token.presentation

private fun OnRegistrationClickAction(receiver: UsTokenViewModelImpl): () -> Unit =
    receiver::onRegistrationClick
